/*
 * Plain mutable holder for one tracking event's data, handed to the advertisers' trackEvent,
 * trackPayment and named track methods. Unset fields keep Java defaults (null, 0, false). Among
 * the advertisers shown, only Adjust reads it, and only eventToken, callbackId, orderId,
 * payRevenue and payCurrency.
 */
package com.q1.sdk.abroad.ad.entity;

import java.util.Map;

public class AdParams {

    /**
     * 事件token (adjust)
     */
    public String eventToken;
    /**
     * 事件参数(用户属性等)
     */
    public Map<String, String> params;

    /**
     * 事件（event）支付信息可选参数
     */
    // 订单ID（orderID）
    public String orderId;
    // 支付金额
    public double payRevenue;
    // 支付币种
    public String payCurrency;

    /**
     * * 事件（event）额外可选参数：
     */
    // 事件名称
    public String eventName;
    /**
     * 额外的内容参数
     */
    public double totalPrice;
    /**
     * No shown advertiser reads these content fields, nor the ones below.
     */
    public String contentType;
    public double value;
    public int numItems;
    public String contentId;
    public String contentData;
    /**
     * 当前事件回调参数 (adjust)
     */
    public String callbackId;

    // 广告类型
    public String adType;
    public double price;

    // 注册方式
    public String registrationMethod;

    // 等级
    public String level;

    // 描述
    public String description;

    // 评分值
    public double ratingGiven;
    // 最大值
    public int maxRatingValue;

    // 搜索内容
    public String searchString;

    // 总收入
    public double totalValue;

    // 是否成功
    public boolean success;

    // 支付信息是否可用
    public boolean paymentInfoAvailable;
}
