/*
 * The outcome of both ordering and paying reaches the game only through the callback, since pay
 * returns nothing.
 */
package com.q1.sdk.abroad.manager;

import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.entity.PayParams;

/**
 * The game's payment: places the order and pays it with the store of the configured pay type.
 */
public interface PaymentManager {
    void pay(PayParams params, PaymentCallback callback);
}
