/*
 * Text helpers for crash reports.
 */
package com.q1.sdk.apm.utils;

import android.text.TextUtils;

public class StringUtil {
    /**
     * The crash's key line: the last "Caused by:" line of the trace (the root cause), else its first line,
     * e.g. "java.lang.IllegalStateException: boom". "" for an empty trace.
     */
    public static String getCrashKeyInfo(String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)) {
            return "";
        }
        // Splitting on \r?\n handles both \n and \r\n line endings.
        String[] lines = stackTrace.split("\\r?\\n");
        String key = lines[0].trim();
        // Later matches overwrite earlier ones. So a trace with "RuntimeException: wrap" followed
        // by "Caused by: java.io.IOException: closed" yields "java.io.IOException: closed".
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.startsWith("Caused by:")) {
                key = trimmed.substring("Caused by:".length()).trim();
            }
        }
        return key;
    }
}
