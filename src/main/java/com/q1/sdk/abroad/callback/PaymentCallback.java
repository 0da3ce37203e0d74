/*
 * Three outcomes of one payment; only onFailed carries detail, a code and message.
 */
package com.q1.sdk.abroad.callback;

/**
 * The result of one payment, for the caller of PaymentManager.pay: paid, cancelled by the user, or failed with a
 * code and message.
 */
public interface PaymentCallback {
    void onSucceed();

    void onCancel();

    void onFailed(int code, String msg);
}
