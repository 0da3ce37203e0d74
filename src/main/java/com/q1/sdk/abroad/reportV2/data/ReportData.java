/*
 * Holds one process-wide calibrateTime flag, starting false, that is read and written through
 * static accessors.
 */
package com.q1.sdk.abroad.reportV2.data;

public class ReportData {
    private static boolean calibrateTime = false;

    public static boolean isCalibrateTime() {
        return calibrateTime;
    }

    public static void setCalibrateTime(boolean calibrateTime) {
        ReportData.calibrateTime = calibrateTime;
    }
}
