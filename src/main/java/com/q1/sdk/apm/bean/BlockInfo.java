/*
 * A plain data holder; Gson uses the field names as JSON keys, so renaming a field changes the
 * report.
 */
package com.q1.sdk.apm.bean;

/**
 * One main-thread stall found by BlockChecker; serialised with Gson as the block report body.
 */
public class BlockInfo {
    public String stackTraceInfo;
    public int frame_count;
    public long period;
    public long frame_cost;
    public String osVersion;
    public String blockTime;
    public String apm_version;
    public String frame_data;
    public String mem_free;
    public String cpu_free;
    public String cpu_arc;
}
