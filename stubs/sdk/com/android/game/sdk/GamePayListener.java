/* Stand-in for the ShenHun channel SDK (com.android.game.sdk): receives the result of GameSdk.startPay. */
package com.android.game.sdk;

public interface GamePayListener {
    void onSuccess(String orderNum, String goodsId, String amount);

    void onFail(String orderNum, String goodsId, String amount, String errMsg);

    void onCancel(String orderNum);
}
