/*
 * Q1Sdk keeps the instance and returns it from getCallback, so any SDK code holding the singleton
 * can deliver results through it.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.PaymentResult;

/**
 * The game's callback, handed to Q1Sdk.init: login, payment and bind results.
 */
public interface Callback {
    void onLoginCallback(LoginResult result);

    void onPaymentCallback(PaymentResult result);

    void onBindingCallback(BindingResult result);
}
