/*
 * Entry point of the report pipeline.
 */
package com.q1.common.reporter;

import com.q1.common.reporter.entity.ReportRequest;

/**
 * Entry to the report pipeline: {@code ReportApi.action("x").params(..).target(..).track()}.
 */
public class ReportApi {

    /**
     * Every call starts a new builder, so no state carries over between reports.
     */
    public static ReportRequest.Builder action(String action) {
        return new ReportRequest.Builder().action(action);
    }
}
