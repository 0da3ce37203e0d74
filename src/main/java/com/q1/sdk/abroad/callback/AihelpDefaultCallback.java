/*
 * Implements every AihelpCallback method as a single debug log under a fixed tag, ignoring all
 * arguments. It can therefore be registered where these events need no handling.
 */
package com.q1.sdk.abroad.callback;

import android.util.Log;

public class AihelpDefaultCallback implements AihelpCallback {
    private static final String TAG = "Q1SDK";

    @Override
    public void onAIHelpInitialized(boolean isSuccess, String status) {
        Log.d(TAG, "AihelpDefaultCallback:onAIHelpInitialized");
    }

    @Override
    public void onMessageCountArrived(int count) {
        Log.d(TAG, "AihelpDefaultCallback:onMessageCountArrived");
    }

    @Override
    public void onOperationUnreadChanged(boolean hasNewMessage) {
        Log.d(TAG, "AihelpDefaultCallback:onOperationUnreadChanged");
    }

    @Override
    public void onNetworkCheckResult(String status) {
        Log.d(TAG, "AihelpDefaultCallback:onNetworkCheckResult");
    }

    @Override
    public void OnSpecificUrlClickedCallback(String url) {
        Log.d(TAG, "AihelpDefaultCallback:OnSpecificUrlClickedCallback");
    }

    @Override
    public void onAIHelpSessionOpened() {
        Log.d(TAG, "AihelpDefaultCallback:onAIHelpSessionOpened");
    }

    @Override
    public void onAIHelpSessionClosed() {
        Log.d(TAG, "AihelpDefaultCallback:onAIHelpSessionClosed");
    }
}
