/*
 * Builds request URLs for the SDK's backend commands by joining a host chosen per command with
 * that command's relative path. The host depends on two switches, whether the app is a debug build
 * and whether it runs in overseas mode. It also depends on two values read from ReportDataManager,
 * the "domain" entry and the "innerReportUrl" entry.
 */
package com.q1.sdk.apm.network;

import android.text.TextUtils;
import android.util.Log;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.Q1BaseUtils;

public class Router {
    private final static String HOST_APPPAYCONFIRM_DEBUG = "http://paycheckapi.test.vendor.example:800/api/";
    private final static String HOST_LOGIN_DEBUG = "http://login.test.vendor.example:800/mapi.asmx/";
    private final static String HOST_REGISTER_DEBUG = "http://passport.test.vendor.example:800/mapi.asmx/";
    private final static String HOST_ORDER_DEBUG = "http://pay.test.vendor.example:800/payment/";
    private final static String HOST_APPDATA_DEBUG = "http://appdata.test.vendor.example:800/api/";
    private final static String HOST_APPDATA_EA = "https://appdata-ea.vendor.example/api/";
    private final static String HOST_REGISTER_EA = "https://passport-ea.vendor.example/mapi.asmx/";
    private final static String HOST_ORDER_EA = "https://p-m-ea.vendor.example/payment/";
    private final static String HOST_APPPAYCONFIRM_EA = "https://paycheck-ea.vendor.example/api/";
    private final static String HOST_LOGIN_EA = "https://login-ea.vendor.example/mapi.asmx/";
    private final static String HOST_SDK_API_EA = "https://sdkapi.vendor.example/api/sdk/v2/";
    private final static String HOST_SDK_API_DEBUG = "http://sdkapi.test.vendor.example:800/api/sdk/v2/";
    private final static String HOST_SDK_API_TIME_SYNC = "https://sdkapi.vendor.example/api/sdk/v2/accounts/date";
    private final static String HOST_SDK_API_OVERSEAS = "http://sdk-overseas-api.dev.vendor.example/api/overseas/sdk/v2/";
    private final static String HOST_SDK_API_OVERSEAS_EA = "https://sdkapi-ea.vendor.example/api/overseas/sdk/v2/";

    public static String getDomain() {
        return ReportDataManager.getInstance().getData("domain").toString();
    }

    /**
     * Derives the release SDK API host by wrapping the configured domain as https, "sdkapi."
     * prefix and "/api/sdk/v2/" suffix. An empty domain yields "", so makeUrl then returns the
     * bare command path, such as "apm/task".
     */
    private static String getHostSdkApiRelease() {
        String domain = ReportDataManager.getInstance().getData("domain").toString();
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String url = "https://sdkapi." + domain + "/api/sdk/v2/";
        Log.i("Q1ApmSdk", "url: " + url);
        return url;
    }

    /**
     * Each constant carries the path appended to its host; a path may contain a slash segment, as
     * in "AppLog/AddAppStartLog".
     */
    public enum Cmd {
        LOGIN("MUserLogOnV2"),
        CHECK_BIND("MCheckUserV2"),//获取用户帐号绑定状态
        LOG_START("AppLog/AddAppStartLog"),
        LOG_LOGIN("AppLog/AddAppLoginLog"),
        LOG_USER_LEVEL("AppLog/AddAppUserLevelLog"),
        LOG_PAYMENT("AddAppPayLog"),
        CONFIG("MGetConfigData"),
        MOpenUserLogOn("MOpenUserLogOn"),
        OrderAddUrl("MOrderAdd"),
        GenerateUrl("Catappult/GenerateUrl"),
        AppSdkCodeSet("AppLog/AppSdkCodeSet"),
        MGJUserLogOn("MGJUserLogOn"),
        GoogleOrderConfirm("GooglePlay/PayOrderConfirm"),
        SubOrderConfirm("GooglePlay/SubOrderConfirm"),
        OneStoreOrderConfirm("OneStore/PayOrderConfirm"),
        AmazonOrderConfirm("Amazon/PayOrderConfirm"),
        HuaWeiOrderConfirm("HuaWei/PayOrderConfirm"),
        MGJUserBind("MGJUserBindMuti"),
        MRefreshToken("MRefreshToken"), // 刷新token
        MSyncTime("getservertime"),// 同步时间
        QueryLogUploadTask("apm/task"),
        AddUploadRecord("apm/upload"),
        UpdateTaskStatus("apm/status"),
        ;
        private String path;


        Cmd(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }


    /**
     * Concatenates host and path without adding a separator, relying on the host string's own
     * trailing slash.
     */
    public static String makeUrl(Cmd cmd) {
        String path = getHost(cmd);
        return path + cmd.getPath();
    }

    public static String getHost(Cmd cmd) {
        switch (cmd) {
            case LOG_START:
            case LOG_LOGIN:
            case LOG_USER_LEVEL:
            case LOG_PAYMENT:
            case AppSdkCodeSet:
                // Overseas log commands go to the app-data host, test or release. Domestic ones
                // use the "innerReportUrl" value as stored, cast to String.
                if (Q1BaseUtils.isOverSea()) {
                    return isDebugMode() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
                }
                return (String) ReportDataManager.getInstance().getData("innerReportUrl");

            case MSyncTime:
                // Time sync shares the app-data hosts when overseas; domestically it uses a fixed
                // full URL.
                if (Q1BaseUtils.isOverSea()) {
                    return isDebugMode() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
                }
                return HOST_SDK_API_TIME_SYNC;
            case QueryLogUploadTask:
            case AddUploadRecord:
            case UpdateTaskStatus:
                // Upload-task commands: a debug build picks the overseas dev host or the domestic
                // test host. A release build picks the overseas release host or the domain-derived
                // host, e.g. release and not overseas with a domain set gives that sdkapi host
                // plus "apm/task".
                return isDebugMode() ? (Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS : HOST_SDK_API_DEBUG)
                        : (Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS_EA : getHostSdkApiRelease());

            // Every other command, including LOGIN, CONFIG and the order-confirm ones, goes to the
            // passport host, the test one in debug builds.
            default:
                return isDebugMode() ? HOST_REGISTER_DEBUG : HOST_REGISTER_EA;
        }

    }

    /**
     * Debug mode follows Q1InitProvider.isApkInDebug(), so all debug/release choices above switch
     * together.
     */
    private static boolean isDebugMode() {
        return Q1InitProvider.isApkInDebug();
    }
}
