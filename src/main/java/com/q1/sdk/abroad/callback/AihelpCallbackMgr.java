/*
 * Forwards AihelpCallback events to whatever callback AIHelperSDK holds at the moment of each
 * event, since the callback is looked up fresh on every call rather than cached. A callback
 * replaced later is therefore used at once. Each forwarding method does nothing when no callback
 * is registered, so callers need no null checks.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.AIHelperSDK;

public class AihelpCallbackMgr {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AihelpCallbackMgr sInstance;

    private AihelpCallbackMgr() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static AihelpCallbackMgr getInstance() {
        if (sInstance == null) {
            synchronized (AihelpCallbackMgr.class) {
                if (sInstance == null) {
                    sInstance = new AihelpCallbackMgr();
                }
            }
        }
        return sInstance;
    }

    private AihelpCallback getCallback() {
        return AIHelperSDK.getAihelpCallback();
    }

    public void onAIHelpInitialized(boolean isSuccess, String status) {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onAIHelpInitialized(isSuccess, status);
    }

    /**
     * Despite its name, this forwards the status string to onNetworkCheckResult.
     */
    public void setNetworkCheckHostAddress(String status) {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onNetworkCheckResult(status);
    }

    public void onMessageCountArrived(int count) {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onMessageCountArrived(count);
    }


    public void onOperationUnreadChanged(boolean hasNewMessage) {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onOperationUnreadChanged(hasNewMessage);
    }

    public void OnSpecificUrlClickedCallback(String url) {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.OnSpecificUrlClickedCallback(url);
    }

    public void onAIHelpSessionOpened() {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onAIHelpSessionOpened();
    }


    public void onAIHelpSessionClosed() {
        AihelpCallback callback = getCallback();
        if (callback == null) {
            return;
        }
        callback.onAIHelpSessionClosed();
    }

}
