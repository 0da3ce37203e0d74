/*
 * Starts the in-app review flow only when the Play Core tasks library is on the classpath.
 * Otherwise it reports the absence, logs an error and returns.
 */
package com.q1.sdk.abroad.util;

import android.app.Activity;
import android.util.Log;

import com.q1.sdk.abroad.helper.ReportHelper;

/**
 * 在应用内点评
 */
public class GooglePlayReviewUtils {

    private static final String TAG = "GooglePlayReviewUtils";

    public void startGooglePlayReview(final Activity activity) {

        try {
            // Class.forName probes for the library, so GPReviewForCoreLib is only reached when
            // that class can load.
            Class.forName("com.google.android.play.core.tasks.Task");
        } catch (ClassNotFoundException e) {
            ReportHelper.track("No 'com.google.android.play.core.tasks.Task' Lib Founded");
            Log.e(TAG, "未集成com.google.android.play.core.tasks.Task，无法调用应用内评分接口");
            e.printStackTrace();
            return;
        }
        new GPReviewForCoreLib().startGooglePlayReview(activity);
    }
}
