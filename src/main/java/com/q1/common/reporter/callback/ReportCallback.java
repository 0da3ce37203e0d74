/*
 * Receives the result of an asynchronous report call, either its response or the failure's
 * exception.
 */
package com.q1.common.reporter.callback;

import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.entity.ReportResponse;

public interface ReportCallback {

    void onSuccess(ReportCall call, ReportResponse response);

    void onFailed(ReportCall call, RuntimeException e);
}
