/*
 * Starts a new PaymentBuilder for a pay type on each with call and keeps no state.
 */
package com.q1.sdk.abroad.pay.common;

public class PlatformBuilder {


    public PaymentBuilder with(int payType) {
        return new PaymentBuilder(payType);
    }

}
