/*
 * Returns wall-clock milliseconds since the Unix epoch, not a monotonic clock.
 */
package com.q1.common.util;

public class TimeUtils {

    /**
     * The current time in milliseconds.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
