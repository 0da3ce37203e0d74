/*
 * Empty base type for per-platform event data. Each nested subclass carries one platform's fields.
 * An advertiser's trackEvent(BaseParams) casts the argument to its own subclass, so passing
 * another platform's subclass fails with ClassCastException.
 */
package com.q1.sdk.abroad.ad.entity;

import java.util.Map;

public class BaseParams {

    /**
     * Read by AdjustAdvertiser.trackEvent(BaseParams). orderId is sent only when non-empty, and
     * revenue only when payRevenue > 0 with a non-empty currency. Both maps are copied entry by
     * entry onto the event.
     */
    public static class AdjustParams extends BaseParams {
        /**
         * 事件token
         */
        public String eventToken;

        /**
         * 事件参数(用户属性等)
         */
        public Map<String, String> callBackParams; // 限制string，不支持Map嵌套
        public Map<String, String> partnerParams; // 合作伙伴的参数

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
         * 当前事件回调参数
         */
        public String callBackId;
    }

    public static class FacebookParams extends BaseParams {
        public String eventName;
        public Map<String, String> params;
        /**
         * * 事件（event）支付信息可选参数
         */
        // 支付金额
        public double payRevenue;
        // 支付币种
        public String payCurrency;
    }

    public static class FirebaseParams extends BaseParams {
        public String eventName;
        public Map<String, String> params;
        /**
         * * 事件（event）支付信息可选参数
         */
        // 支付金额
        public double payRevenue;
        // 支付币种
        public String payCurrency;
    }

    /**
     * Values are Object because the whole map is copied straight into the AppsFlyer event values.
     * Revenue is added when payRevenue != 0, which includes negative amounts, and payCurrency is
     * non-empty.
     */
    public static class AppsflyerParams extends BaseParams {
        public String eventName;
        public Map<String, Object> params;
        /**
         * * 事件（event）支付信息可选参数
         */
        // 支付金额
        public double payRevenue;
        // 支付币种
        public String payCurrency;
    }
}
