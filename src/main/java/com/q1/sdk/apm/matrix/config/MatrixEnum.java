/*
 * Constants whose names are the config key strings, so renaming a constant changes the key that is
 * set.
 */
package com.q1.sdk.apm.matrix.config;

/**
 * Matrix dynamic-config keys this SDK sets, read by name.
 */
public enum MatrixEnum {
    clicfg_matrix_resource_max_detect_times,
    clicfg_matrix_trace_fps_report_threshold,
    clicfg_matrix_trace_fps_time_slice,
    clicfg_matrix_resource_detect_interval_millis,
}
