/* Stand-in for the awin SDK (com.awin.sdk): a payment ends cancelled unless a test called
 * setNextPurchasePaid(true); then the listener gets success with ids derived from the PayData. Results are
 * delivered on the main looper. */
package com.awin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.awin.sdk.bean.PayData;
import com.awin.sdk.callback.PayListener;

public class AwInSDK {

    private static final AwInSDK INSTANCE = new AwInSDK();

    private static boolean nextPurchasePaid;
    private static int payCount;
    private static PayData lastPayData;

    private PayListener payListener;

    private AwInSDK() {
    }

    public static AwInSDK getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next payment ends paid (true) or cancelled; it is reset by that payment. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: the PayData of the last payment. */
    public static PayData getLastPayData() {
        return lastPayData;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void pay(final PayData data) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        payCount++;
        lastPayData = data;
        // The game's order number comes back as the tech id; the SDK's own order number is derived from it.
        final String awOrderNum = "AW" + Integer.toHexString((data.orderNum + "|" + data.goodsId).hashCode()) + payCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payListener == null) {
                    return;
                }
                if (paid) {
                    payListener.onSuccess(data.orderNum, awOrderNum, data.orderNum);
                } else {
                    payListener.onCancel(data.orderNum);
                }
            }
        });
    }
}
