/*
 * Stores the report settings as one replaceable config object. A default built one is there from
 * the start, so readers never get null before setConfig.
 */
package com.q1.common.reporter;

import com.q1.common.reporter.entity.ReportConfig;

/**
 * Holds the ReportConfig that the SDK's start hands in; until then an empty one.
 */
public class ReportRepository {

    private static final ReportRepository sInstance = new ReportRepository();

    /**
     * volatile makes a config set on one thread visible to the report thread on its next read.
     */
    private volatile ReportConfig config = new ReportConfig.ReportConfigBuilder().build();

    public static ReportRepository getInstance() {
        return sInstance;
    }

    public ReportConfig getConfig() {
        return config;
    }

    /**
     * The whole config is replaced at once, so a reader sees either the old settings or the new,
     * never a mix.
     */
    public void setConfig(ReportConfig config) {
        this.config = config;
    }
}
