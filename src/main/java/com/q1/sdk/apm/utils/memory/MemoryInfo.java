/*
 * Reads the system's available memory through ActivityManager and formats it for display.
 */
package com.q1.sdk.apm.utils.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

public class MemoryInfo {
    /**
     * The device's available memory, formatted, e.g. "1.50 GB"; "" without a context.
     */
    public static String getAvailMemory(Context context) {
        if (context == null) {
            return "";
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; Formatter chooses the unit and uses the context's locale for the
        // text.
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }
}
