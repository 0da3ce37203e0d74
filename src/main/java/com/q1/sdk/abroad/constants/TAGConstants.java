/*
 * Supplies seven fixed log tag strings in Chinese, one per area: configuration, developer and
 * payment hints, payment reporting, payment flow, the web view module, and stored data.
 */
package com.q1.sdk.abroad.constants;

public class TAGConstants {
    /**
     * 日志配置信息
     */
    public static final String LOG_CONFIG_TAG = "SDK配置信息";

    /**
     * 支付开发者提示
     */
    public static final String LOG_PAY_DEVELOP_TAG = "支付开发者提示";

    /**
     * 开发者提示
     */
    public static final String LOG_DEVELOP_TAG = "开发者提示";

    /**
     * 支付事件上报
     */
    public static final String LOG_PAY_LOGCAT = "支付事件上报";

    /**
     * 支付流程
     */
    public static final String LOG_PAY_TAG = "支付流程";

    /**
     * WebView模块
     */
    public static final String LOG_WEB_TAG = "WebView模块";

    /**
     * 数据模块-SP
     */
    public static final String LOG_DATA_SP = "数据模块-SP";
}
