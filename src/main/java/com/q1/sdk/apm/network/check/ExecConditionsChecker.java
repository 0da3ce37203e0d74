/*
 * Rate-limits network checks per target string. It keeps one process-wide map of the last time
 * each target was allowed.
 */
package com.q1.sdk.apm.network.check;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a network check may run: the target must be given, and the same target is checked at most once a
 * minute (a failing HTTP call asks for a check each time it fails, and one check takes up to 100 s).
 */
public class ExecConditionsChecker {
    private static final long MIN_INTERVAL_MILLIS = 60 * 1000L;
    private static final Map<String, Long> lastCheck = new HashMap<>();

    public static synchronized boolean isNetCheckExecutable(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        // elapsedRealtime counts from boot and ignores wall-clock changes, so changing the device
        // clock cannot open or shut the window.
        long now = SystemClock.elapsedRealtime();
        Long last = lastCheck.get(target);
        // Example: a check allowed at 0 s means one at 30 s is refused and one at 61 s is allowed;
        // a refusal leaves the stamp unchanged.
        if (last != null && now - last < MIN_INTERVAL_MILLIS) {
            return false;
        }
        lastCheck.put(target, now);
        return true;
    }
}
