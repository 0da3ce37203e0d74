/*
 * A Robolectric shadow that keeps the rest of ShadowActivityManager and replaces only
 * getProcessMemoryInfo. It applies in tests that load it as a shadow.
 */
package com.q1.sdk.apm;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager answers getProcessMemoryInfo with null, where a device gives one entry per pid;
 * this gives empty entries, as for a process that has not yet used memory.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // The result has one entry per pid at the same index, and an empty pids array gives an
        // empty array; a fresh MemoryInfo has every counter at zero, so totals such as
        // getTotalPss() read 0.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }
}
