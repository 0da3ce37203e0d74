/*
 * Maps each API command to a full request URL by choosing a base host and appending the command's
 * path. Each host has a debug and a production variant, and the choice is made by a flag read once
 * through MetaUtils when the class initialises. getHost picks the host by command group, and
 * makeUrl joins it with the path for the HTTP helpers. The account-cancel page bases are public
 * constants that callers complete with a token.
 */
package com.q1.sdk.abroad.http;

import com.q1.sdk.abroad.util.MetaUtils;

public class Router {

    /**
     * Both links end in token=, so callers append the token directly; choosing between the debug
     * and production link is left to the caller.
     */
    public static final String ACCOUNT_CANCEL_LINK_DEBUG = "http://www.h5.dev.vendor.example/h5/logout.html?token=";
    public static final String ACCOUNT_CANCEL_LINK_EA = "https://login-ea.vendor.example/h5/logout.html?token=";
    /**
     * The flag is captured at class load, so later changes seen by MetaUtils do not affect the
     * URLs built here.
     */
    private static boolean DEBUG_MODE = MetaUtils.isDebugMode();
    /**
     * Every host ends with a slash, so makeUrl can concatenate the Cmd path directly, for example
     * login host + "MUserLogOnV2".
     */
    private static final String HOST_REGISTER_DEBUG = "http://passport.4g.vendor.example:800/mapi.asmx/";
    private static final String HOST_REGISTER_EA = "https://passport-ea.vendor.example/mapi.asmx/";

    private static final String HOST_LOGIN_DEBUG = "http://login.4g.vendor.example:800/mapi.asmx/";
    private static final String HOST_LOGIN_EA = "https://login-ea.vendor.example/mapi.asmx/";

    private static final String HOST_ORDER_DEBUG = "http://pay.4g.vendor.example:800/payment/";
    private static final String HOST_ORDER_EA = "https://pay-ea.vendor.example/payment/";

    private static final String HOST_APPPAYCONFIRM_DEBUG = "http://api-paycheck.4g.vendor.example:800/api/";
    private static final String HOST_APPPAYCONFIRM_EA = "https://paycheck-ea.vendor.example/api/";

    private static final String HOST_APPDATA_DEBUG = "http://appdata.4g.vendor.example:800/api/";
    private static final String HOST_APPDATA_EA = "https://appdata-ea.vendor.example/api/";

    private static final String HOST_V2_DEBUG = "http://sdk-overseas-api.dev.vendor-ops.example/";
    private static final String HOST_V2_EA = "https://sdkapi-ea.vendor.example/";

    private static final String HOST_APPDATA_V2_DEBUG = "http://appdata.v2.dev.vendor.example/api/";
    /**
     * This production value equals HOST_APPDATA_EA, so in production the V1 and V2 log commands
     * share one base and differ only in path (AppLog/... versus v2/...).
     */
    private static final String HOST_APPDATA_V2_EA = "https://appdata-ea.vendor.example/api/";

    /**
     * Each constant carries only a path relative to its host. A new constant also needs a case in
     * getHost, or it falls through to the register host.
     */
    public enum Cmd {
        LOG_START_V2("v2/AppStartLog"),
        LOG_LOGIN_V2("v2/ActionLog"),
        /**
         * The V2 paths start with api/ because the V2 host bases end at the root.
         */
        SERVER_TIME("api/overseas/sdk/v2/accounts/date"),
        APP_SETTING("api/overseas/sdk/v2/appsetting/v2"),
        APPSETTING_DEVELOPER("api/overseas/sdk/v2/appsetting/developer"),
        REFRESH_TOKEN("api/overseas/sdk/v2/tokens/action/refresh"),
        GUEST_LOGIN("api/overseas/sdk/v2/accounts/action/guestlogin"),
        THIRD_LOGIN("api/overseas/sdk/v2/accounts/action/thirdlogin"),
        GUEST_BIND("api/overseas/sdk/v2/accounts/action/guestbind"),
        USER_BIND("api/overseas/sdk/v2/accounts/action/userbind"),
        TEXT_CONFIG("api/overseas/sdk/v2/appsetting/language"),
        // 登陆
        LOGIN("MUserLogOnV2"),
        CHECK_BIND("MCheckUserV2"),
        LOG_START("AppLog/AddAppStartLog"),
        LOG_LOGIN("AppLog/AddAppLoginLog"),
        LOG_USER_LEVEL("AppLog/AddAppUserLevelLog"),
        LOG_PAYMENT("AddAppPayLog"),
        CONFIG("MGetConfigData"),
        MOpenUserLogOn("MOpenUserLogOn"),

        // 下单
        OrderAddUrl("MOrderAdd"),
        GenerateUrl("Catappult/GenerateUrl"),
        AppSdkCodeSet("AppLog/AppSdkCodeSet"),
        MGJUserLogOn("MGJUserLogOn"),

        // 谷歌单次查询请求
        GoogleOrderConfirm("GooglePlay/PayOrderConfirmV2"),
        // 谷歌订阅查询请求
        SubOrderConfirm("GooglePlay/SubOrderConfirm"),
        // One Store单次查询请求
        OneStoreOrderConfirm("OneStore/PayOrderConfirm"),
        // Amazon单次查询请求
        AmazonOrderConfirm("Amazon/PayOrderConfirm"),
        // 华为单次查询请求
        HuaWeiOrderConfirm("HuaWei/PayOrderConfirm"),
        // 玩家帐号合并
        MGJUserBind("MGJUserBindMuti"),
        //刷新token
        MRefreshToken("MRefreshToken");

        Cmd(String path) {
            this.path = path;
        }

        private String path;

        public String getPath() {
            return path;
        }
    }

    /**
     * Example: makeUrl(OrderAddUrl) returns the order host followed by "MOrderAdd", with the debug
     * or production host picked by the flag.
     */
    public static String makeUrl(Cmd cmd) {
        return getHost(cmd) + cmd.getPath();
    }

    /**
     * Returns the flag captured at class load; every branch of getHost consults it.
     */
    public static boolean isDebugMode() {
        boolean debugMode = false;
        try {
            debugMode = DEBUG_MODE;
        } catch (Exception e) {
        }
        return debugMode;
    }

    public static String getHost(Cmd cmd) {
        // The switch has a default branch, so it always assigns url and this initial value is
        // never returned.
        String url = HOST_REGISTER_EA;
        switch (cmd) {
            case LOG_START:
            case LOG_LOGIN:
            case LOG_USER_LEVEL:
            case LOG_PAYMENT:
            case AppSdkCodeSet:
                url = isDebugMode() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
                break;
            case LOG_START_V2:
            case LOG_LOGIN_V2:
                url = isDebugMode() ? HOST_APPDATA_V2_DEBUG : HOST_APPDATA_V2_EA;
                break;
            // MRefreshToken goes to the login host, while REFRESH_TOKEN goes to the V2 host
            // through the branch below.
            case LOGIN:
            case CHECK_BIND:
            case MOpenUserLogOn:
            case MRefreshToken:
            case MGJUserBind:
            case MGJUserLogOn:
                url = isDebugMode() ? HOST_LOGIN_DEBUG : HOST_LOGIN_EA;
                break;
            case HuaWeiOrderConfirm:
            case GoogleOrderConfirm:
            case OneStoreOrderConfirm:
            case AmazonOrderConfirm:
            case GenerateUrl:
            case SubOrderConfirm:
                url = isDebugMode() ? HOST_APPPAYCONFIRM_DEBUG : HOST_APPPAYCONFIRM_EA;
                break;
            case OrderAddUrl:
                url = isDebugMode() ? HOST_ORDER_DEBUG : HOST_ORDER_EA;
                break;
            // These commands all have api/overseas/sdk/v2 paths and share the V2 API host.
            case SERVER_TIME:
            case APP_SETTING:
            case APPSETTING_DEVELOPER:
            case REFRESH_TOKEN:
            case GUEST_LOGIN:
            case THIRD_LOGIN:
            case TEXT_CONFIG:
            case GUEST_BIND:
            case USER_BIND:
                url = isDebugMode() ? HOST_V2_DEBUG : HOST_V2_EA;
                break;
            default:
                // Among the current constants only CONFIG reaches this branch.
                url = isDebugMode() ? HOST_REGISTER_DEBUG : HOST_REGISTER_EA;
                break;
        }
        return url;
    }
}
