/*
 * Implemented by hosts that want each reported event as a plain map.
 */
package com.q1.sdk.apm.report;

import java.util.Map;

/**
 * Older report callback: the event's fields, with its name under "action".
 */
public interface ReportCallback {
    void apmReportEvent(Map<String, Object> map);
}
