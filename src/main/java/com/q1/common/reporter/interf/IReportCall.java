/*
 * Starts delivery of a built report, with or without a result callback.
 */
package com.q1.common.reporter.interf;

import com.q1.common.reporter.callback.ReportCallback;

public interface IReportCall {

    void track();

    void track(ReportCallback callback);
}
