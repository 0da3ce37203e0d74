/*
 * Lists the event names the SDK reports, with each constant carrying the string sent as its event
 * name; contains tells whether a given string is one of them.
 */
package com.q1.sdk.abroad.reportV2.constants;

import android.text.TextUtils;

// SDK 定义的事件
public enum  SDKActionList {
    OPEN_SDK("openSDK"), //进游戏
    OPEN_SDK_ERROR("openSdkError"), // 进游戏报错
    AD_CHECK("adCheck"),
    ONLINE_TIME("onlineTime"),// 在线时长

    CREATE("onCreate"),
    RESUME("onResume"),
    PAUSE("onPause"),

    // 更新
    UPDATE_BEGIN("updateBegin"),
    UPDATE_END("updateEnd"),
    UPDATE_ERROR("updateError"),

    // sdk 登录
    SDK_LOGIN("sdkLogin"),
    SDK_LOGIN_ERROR("sdkLoginError"),

    //角色
    SELECT_SERVER("selectServer"),
    CREATE_ROLE("create"),
    ROLE_LOGIN("login"),
    ROLE_LOGOUT("logout"),
    LOGIN_ERROR("loginError"),
    LEVEL_UP("upgrade"),

    SDK_LOGOUT("sdkLogout"),
    // 充值
    PAY_BEGIN("payBegin"),
    PAY_ORDER("payOrder"),
    PAY_ORDER_OK("payOrderOk"),
    PAY_ORDER_FAIL("payOrderFail"),
    PAY_END("payEnd"),
    PAY_CANCEL("payCancel"),
    PAY_PENDING("payPending"),
    PAY_UNSPECIFIED("payUnSpecified"),
    PAY_ERROR("payError"),
    // 补票
    PAY_CHECK("payCheck"),
    PAY_CHECK_ERROR("payCheckError"),
    PAY_CHECK_OK("payCheckOk"),
    PAY_CHECK_FINISH("payCheckFinish"),
    PAY_FIX_START("payFixStart"),
    PAY_FIX_CACHE_SUCCESS("payFixCacheSuccess"),
    PAY_FIX_CACHE_FAIL("payFixCacheFail");

    /**
     * The reported name can differ from the constant name: ROLE_LOGIN reports "login" and
     * CREATE_ROLE reports "create".
     */
    public String eventName;

    SDKActionList(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Compares against eventName with a case-sensitive scan of every constant. So
     * contains("login") is true, while contains("ROLE_LOGIN") and contains("Login") are false.
     * Null or empty input returns false before the scan starts.
     */
    public static boolean contains(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        for (SDKActionList action : SDKActionList.values()) {
            if (action.eventName.equals(eventName)) {
                return true;
            }
        }
        return false;
    }
}
