/*
 * Each implementation names the target it serves and sends one ReportRequest, returning its
 * ReportResponse directly rather than through a callback.
 */
package com.q1.common.reporter.strategy;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;

/**
 * Sends the requests of one target.
 */
public interface ReportStrategy {

    ReportTarget getReportTarget();

    ReportResponse report(ReportRequest request);
}
