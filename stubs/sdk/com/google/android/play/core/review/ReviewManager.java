/* Stand-in for Play In-App Review (com.google.android.play.core.review): a request answers a ReviewInfo for the app,
 * a launch with it completes successfully (as the Play flow does whether or not the user rated). */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    private static int requestCount;
    private static int launchCount;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        synchronized (ReviewManager.class) {
            requestCount++;
        }
        if (context == null) return Task.forException(new IllegalArgumentException("context is null"));
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || reviewInfo == null) {
            return Task.forException(new IllegalArgumentException("activity and reviewInfo are required"));
        }
        synchronized (ReviewManager.class) {
            launchCount++;
        }
        return Task.forResult(null);
    }

    // ---- observable state ----

    public static synchronized int getRequestCount() {
        return requestCount;
    }

    /** Successful launches. */
    public static synchronized int getLaunchCount() {
        return launchCount;
    }

    public static synchronized void reset() {
        requestCount = 0;
        launchCount = 0;
    }
}
