/*
 * Three outcomes of a share; only failure carries a message string.
 */
package com.q1.sdk.abroad.callback;

/**
 * The result of one share: shared, cancelled by the user, or failed with the platform's message.
 */
public interface ShareCallback {
    void onSuccess();

    void onCancel();

    void onFailed(String msg);
}
