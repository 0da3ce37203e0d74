/*
 * Mutable row object. Setters fill it from the table or as a purchase moves on, and the getters
 * hand the order back. id, createTime and payStatus have only setters, so nothing in this class
 * reads them. The three platform fields stay null until a purchase is recorded on the row.
 */
package com.q1.sdk.abroad.entity;

/**
 * One row of the local orderInfo table: the game's order, its extra, and once Google Play returned the purchase
 * (payStatus 1) the purchase's order id, JSON and signature.
 */
public class PayOrderInfo {
    private int id;
    private String orderNo;
    private PayParams params;
    private String extra;
    private long createTime;
    /**
     * Defaults to 0. 1 marks a row whose purchase came back, the only state in which the platform
     * order id, JSON and signature below are expected to be filled.
     */
    private int payStatus;
    /**
     * These three are set together from the store's purchase and read back as a group; a row
     * missing any one of them has no complete purchase to send for confirmation.
     */
    private String platformOrderId;
    private String platformOriginalJson;
    private String platformSignature;

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public PayParams getParams() {
        return params;
    }

    public void setParams(PayParams params) {
        this.params = params;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformOriginalJson() {
        return platformOriginalJson;
    }

    public void setPlatformOriginalJson(String platformOriginalJson) {
        this.platformOriginalJson = platformOriginalJson;
    }

    public String getPlatformSignature() {
        return platformSignature;
    }

    public void setPlatformSignature(String platformSignature) {
        this.platformSignature = platformSignature;
    }
}
