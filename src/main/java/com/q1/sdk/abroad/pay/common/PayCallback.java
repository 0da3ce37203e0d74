package com.q1.sdk.abroad.pay.common;

/**
 * 每个渠道的支付回调对象
 */
public class PayCallback {

    /**
     * 支付渠道类型
     *
     * @param paymentType 渠道代码
     * @return 回调接口
     */
    public static PaymentBuilder with(int paymentType) {
        // A new builder is made per call, so no state is shared between callbacks.
        return new PlatformBuilder().with(paymentType);
    }

}
