/*
 * Small helpers that turn exceptions into log text and log argument errors under the SDK tag.
 */
package com.q1.sdk.apm.utils;

import com.q1.sdk.apm.log.LogUtils;

public class Exceptions {
    private static final String TAG = "Q1SDK_APM";

    /**
     * The exception's class and message, e.g. "java.io.IOException: closed".
     */
    public static String cause(Throwable e) {
        if (e == null) {
            return "";
        }
        // A null message prints as "null", e.g. "java.lang.NullPointerException: null".
        return e.getClass().getName() + ": " + e.getMessage();
    }

    /**
     * Logs a wrong argument as an error; it does not throw, the caller returns after it.
     */
    public static void illegalArgument(String message) {
        LogUtils.e(TAG, "IllegalArgument: " + message);
    }
}
