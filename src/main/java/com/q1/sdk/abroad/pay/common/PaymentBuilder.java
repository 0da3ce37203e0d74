/*
 * Holds a pay type and a PaymentInfo for a DefaultPayCallback, which params creates with this
 * builder after storing the info, so the callback can read both through the getters.
 */
package com.q1.sdk.abroad.pay.common;

public class PaymentBuilder {
    private PaymentInfo paymentInfo;
    private int payType;

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * payType is fixed here; getPayType returns it.
     */
    public PaymentBuilder(int payType) {
        this.payType = payType;
    }

    public DefaultPayCallback params(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        return new DefaultPayCallback(this);
    }

}
