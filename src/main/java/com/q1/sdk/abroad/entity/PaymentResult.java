/*
 * Adds the pay type to the common result. payType is 0 until setPayType is called, while
 * SdkConfig's own payType default is 1.
 */
package com.q1.sdk.abroad.entity;

/**
 * A payment result for the game: result 0 paid, others failed or cancelled, and the pay type it came from.
 */
public class PaymentResult extends Result {

    private int payType;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
