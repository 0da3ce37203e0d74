/*
 * Formats timestamps in the device's default time zone. It makes a new SimpleDateFormat on each
 * call because instances are not thread-safe.
 */
package com.q1.sdk.apm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * e.g. "2024-03-11 14:05:09".
     */
    public static String getDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
