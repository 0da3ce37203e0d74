/*
 * Wraps Toast with the SDK's text lookup.
 */
package com.q1.sdk.abroad.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.q1.sdk.abroad.core.Q1Sdk;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showTips(final String msg) {
        // Always posts, even from the main thread, so the toast appears after the current task
        // finishes.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Q1Sdk.sharedInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showTips(int resId) {
        // The text is resolved on the calling thread, server text first, before the post.
        showTips(TextManager.getTextByResId(resId));
    }
}
