/*
 * A pay channel: pay starts a payment, with result and lifecycle hooks inherited.
 */
package com.q1.sdk.abroad.pay.common.interf;

import com.q1.sdk.abroad.manager.Resultable;
import com.q1.sdk.abroad.pay.common.PaymentInfo;

public interface IPay extends Resultable, ILifeCycle {

    /**
     * 执行支付动作
     */
    void pay(PaymentInfo info);
}
