/*
 * Current-time helpers for report fields: one gives formatted text, the other whole seconds.
 */
package com.q1.sdk.abroad.util;

import com.q1.sdk.abroad.constants.TimeConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss.SSS", the form Thinking takes for time properties.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Now in seconds since the epoch, the BC logs' StartTime and LoginTime.
     */
    public static long getNowTimeStamp() {
        // Integer division drops the sub-second remainder rather than rounding it.
        return System.currentTimeMillis() / TimeConstants.ONE_SECOND;
    }
}
