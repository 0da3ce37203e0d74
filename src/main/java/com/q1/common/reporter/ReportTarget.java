/*
 * The four destinations a report can be tracked to.
 */
package com.q1.common.reporter;

/**
 * Where a report goes; each target is sent by the ReportStrategy of the same target.
 */
public enum ReportTarget {
    THINKING_GAME,
    THINKING_SDK,
    BC_START,
    BC_USER
}
