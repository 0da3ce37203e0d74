/*
 * Shared set-up for the payment tests. start resets the three store stubs and launches a TestGame
 * whose SdkConfig carries the pay type and channel type. params builds a complete PayParams, and
 * last reads the game's latest PaymentResult. Recorder turns each callback into a string, so tests
 * compare outcomes as plain text.
 */
package com.q1.sdk.abroad.pay;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.Iap;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.PaymentCallback;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.SdkConfig;

import android.content.Intent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vendorserver.PayRoutes;

/**
 * The game's side of a payment test: the stores emptied, the SDK started with a pay type, the game's pay
 * parameters, and a PaymentCallback that keeps what it gets ("succeed", "cancel", "failed <code> <msg>").
 */
final class PayGame {

    private PayGame() {
    }

    static TestGame start(int payType, int channelType) throws IOException {
        BillingClient.reset();
        Iap.reset();
        PurchaseClient.reset();
        return TestGame.start(new Intent(), new SdkConfig.Builder().payType(payType).channelType(channelType).build());
    }

    static PayRoutes server() throws IOException {
        return PayRoutes.of(TestGame.server());
    }

    /** The game's order no is unique per test run (the server refuses a repeat). */
    static PayParams params(String orderItem, int type) {
        PayParams params = new PayParams();
        params.serverId = 1;
        params.userId = "10001";
        params.roleId = "r1";
        params.money = "0.99";
        params.orderItem = orderItem;
        // nanoTime gives a different order number on each call within a run, "G" followed by the
        // current nanosecond count. Two pays in one test therefore never reuse an order.
        params.orderNo = "G" + System.nanoTime();
        params.orderSign = "sign";
        params.currencyType = "USD";
        params.type = type;
        return params;
    }

    /**
     * Returns null while the game has recorded no payment, which lets await loops poll it.
     * Otherwise pay type 2 with result 0 gives "2 0".
     */
    static String last(TestGame game) {
        List<PaymentResult> payments = game.payments;
        if (payments.isEmpty()) {
            return null;
        }
        PaymentResult result = payments.get(payments.size() - 1);
        return result.getPayType() + " " + result.getResult();
    }

    static final class Recorder implements PaymentCallback {
        /**
         * Copy-on-write because the SDK can call back on another thread while the test thread
         * reads results.
         */
        final List<String> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSucceed() {
            results.add("succeed");
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed " + code + " " + msg);
        }

        String last() {
            // Null until the first callback arrives, so await conditions can test for it.
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }
}
