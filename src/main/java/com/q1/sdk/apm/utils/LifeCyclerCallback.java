/*
 * Tracks foreground state by counting activity starts and stops once this is registered with the
 * Application. Other code reads the static flag.
 */
package com.q1.sdk.apm.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the app is in the background once the last started one stops, and in the
 * foreground again when one starts.
 */
public class LifeCyclerCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and false at first, so the app counts as foreground until a stop brings the count to
     * zero.
     */
    public static boolean AppInBackground;
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        AppInBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative. Moving from A to B starts B before
        // stopping A, so the count goes 1, 2, 1 and the app stays in the foreground.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            AppInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
