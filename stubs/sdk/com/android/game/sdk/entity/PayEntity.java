/* Stand-in for the ShenHun channel SDK (com.android.game.sdk): the order handed to GameSdk.startPay. */
package com.android.game.sdk.entity;

public class PayEntity {
    public String amount;
    public String goodsId;
    public String goodsName;
    public String orderNum;
    public String userId;
    public String ext;
    public String notifyUrl;
}
