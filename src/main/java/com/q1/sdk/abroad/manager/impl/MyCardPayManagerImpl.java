/*
 * Provides a MyCard payment manager whose pay, queryPurchase and onActivityResult bodies are
 * empty, so any call returns without touching the passed callback.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Intent;

import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.manager.MyCardPayManager;
import com.q1.sdk.abroad.util.ResUtils;
import com.q1.sdk.abroad.util.ToastUtils;

public class MyCardPayManagerImpl extends MyCardPayManager {

    @Override
    public void pay(PayParams params, String extra, PaymentCallback callback) {
    }

    @Override
    public void queryPurchase() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reports a result with pay type 3 only to CallbackMgr and not to a per-call callback. The
     * message is resolved from a string resource id and is also shown as a toast.
     */
    private void dispatchMyCardPayResult(int result, int msgId) {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setResult(result);
        String msg = ResUtils.getString(msgId);
        paymentResult.setMessage(msg);
        paymentResult.setPayType(3);
        CallbackMgr.getInstance().onPaymentCallback(paymentResult);
        ToastUtils.showTips(msg);
    }

}
