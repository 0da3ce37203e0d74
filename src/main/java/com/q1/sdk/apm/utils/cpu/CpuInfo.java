/*
 * Reports the device's CPU ABIs as one comma-joined string, or "" when none are listed.
 */
package com.q1.sdk.apm.utils.cpu;

import android.os.Build;
import android.text.TextUtils;

public class CpuInfo {
    /**
     * The ABIs the device supports, best first, e.g. "arm64-v8a,armeabi-v7a".
     */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) {
            return "";
        }
        return TextUtils.join(",", abis);
    }
}
