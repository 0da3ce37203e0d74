/*
 * Holds the fields of one payment request as public mutable fields. googlePayGuide defaults to
 * true and type defaults to 1. isValid checks five required strings in a fixed order. toString
 * prints most fields for logging but leaves out productName, productId and googlePayGuide.
 */
package com.q1.sdk.abroad.entity;

import android.text.TextUtils;

import com.q1.sdk.abroad.util.LogUtils;

/**
 * 支付信息
 */
public class PayParams {

    /**
     * An int that defaults to 0 when never assigned; isValid does not reject 0.
     */
    public int serverId;
    public String userId;
    public String productName;
    public String roleId;
    /**
     * Kept as a string, so the amount passes through in whatever format the caller wrote it.
     */
    public String money;
    public String orderItem;
    public String orderNo;
    public String orderSign;
    public String currencyType;
    public String notify_url;
    public String payNotifyUrl;

    // 扩展字符串
    public String extParams;


    public String productId; //	商品ID
    public String developerPayload; //开发者的透传信息
    public boolean googlePayGuide = true;
    public int type = 1;


    @Override
    public String toString() {
        return "PayParams{" +
                "serverId=" + serverId +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", money='" + money + '\'' +
                ", orderItem='" + orderItem + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", orderSign='" + orderSign + '\'' +
                ", currencyType='" + currencyType + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                ", extParams='" + extParams + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Returns false at the first null or empty value among orderItem, orderNo, orderSign, userId
     * and currencyType, in that order, and logs only that field's name. serverId, money, productId
     * and the other fields are not checked. Example: if orderNo and userId are both empty, it logs
     * one line for orderNo and returns false.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(orderItem)) {
            LogUtils.d("pay.orderItem is null");
            return false;
        }


        if (TextUtils.isEmpty(orderNo)) {
            LogUtils.d("pay.orderNo is null");
            return false;
        }


        if (TextUtils.isEmpty(orderSign)) {
            LogUtils.d("pay.orderSign is null");
            return false;
        }


        if (TextUtils.isEmpty(userId)) {
            LogUtils.d("pay.userId is null");
            return false;
        }


        if (TextUtils.isEmpty(currencyType)) {
            LogUtils.d("pay.currencyType is null");
            return false;
        }

        return true;
    }
}
