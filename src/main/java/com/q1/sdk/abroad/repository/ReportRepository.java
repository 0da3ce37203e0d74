/*
 * Supplies two report fields: a start time in seconds shifted by a fixed constant and computed on
 * first use, and a counter starting at 1 that rises by one per call.
 */
package com.q1.sdk.abroad.repository;

import com.q1.sdk.abroad.constants.TimeConstants;

/**
 * Core Repository日志上报
 */
public class ReportRepository {

    /**
     * 默认时间差
     */
    private static final long DEFAULT_DIFFERENCE = 1672502400L;

    /**
     * 上报Socket：StartTime
     */
    private long startTime;

    /**
     * 上报Socket：Index，上报的index，自增
     */
    private int index = 1;

    /**
     * @return 上报Socket：StartTime，首次获取时计算，单位秒
     */
    public long getStartTime() {
        // Divides the current milliseconds by TimeConstants.ONE_SECOND and subtracts
        // DEFAULT_DIFFERENCE. A non-positive result is recomputed on the next call.
        if (this.startTime <= 0) {
            this.startTime = System.currentTimeMillis() / TimeConstants.ONE_SECOND - DEFAULT_DIFFERENCE;
        }
        return this.startTime;
    }

    /**
     * @return 上报Socket：index
     */
    public int getIndex() {
        synchronized (this) {
            // Returns the current value and then increments it under the instance lock, so
            // concurrent callers get distinct values 1, 2, 3 and so on.
            return this.index++;
        }
    }

}
