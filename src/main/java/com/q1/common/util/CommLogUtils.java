/*
 * Writes to logcat under one fixed tag, dropping any message whose priority is below a single
 * global threshold that setLogLevel can change at any time.
 */
package com.q1.common.util;

import android.util.Log;

/**
 * Console logger of the common library, with one global level (android.util.Log priorities).
 */
public class CommLogUtils {

    private static final String TAG = "Q1Common";
    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String msg) {
        // Priorities rise from VERBOSE to ERROR, so a level of Log.INFO lets i, w and e through
        // but drops d.
        if (sLogLevel <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (sLogLevel <= Log.INFO) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (sLogLevel <= Log.WARN) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (sLogLevel <= Log.ERROR) Log.e(TAG, msg);
    }
}
