/*
 * Asks Google Play to show its in-app review prompt for the given activity. A tracking event is
 * reported first, then a ReviewManager requests a ReviewInfo asynchronously, and the review flow
 * is launched with it only when that request succeeds. Both tasks report only through log output;
 * the method returns nothing and passes no outcome back to the caller.
 */
package com.q1.sdk.abroad.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.q1.sdk.abroad.helper.ReportHelper;

/**
 * Unlike the other helpers this is an instance method, so callers create an object first; the
 * class keeps no state.
 */
public class GPReviewForCoreLib {
    private static final String TAG = "GooglePlayReviewUtils";

    /**
     * 谷歌商店评价
     *
     * @param activity activity 对象
     */
    public void startGooglePlayReview(Activity activity) {
        // The event is sent before the request, so it counts attempts whether or not a prompt
        // follows.
        ReportHelper.track("google_review_request");
        // create instance of ReviewManager
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The same activity launches the flow, and the manager is captured from the
                    // enclosing method.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow has finished.
                            Log.d(TAG, "startGooglePlayReview(),onComplete()");
                        }
                    });
                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Log.d(TAG, "startGooglePlayReview(),onSuccess()");
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            String message = e.getMessage();
                            Log.e(TAG, "startGooglePlayReview(),onFailure(),Exception: " + message);
                        }
                    });
                } else {
                    // There was some problem, log the error.
                    Log.e(TAG, task.getException().getMessage());
                }
            }
        });
        // A failed request is logged twice: by the else branch of the complete listener and by
        // this listener.
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "startGooglePlayReview(),request.addOnFailureListener() " + "Exception:" + e.getMessage());
            }
        });
    }
}
