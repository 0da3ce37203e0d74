/*
 * Static helpers that the SDK uses to collect device, app and network facts, build payment report
 * data, open store pages, URLs and settings screens, and read developer switches from the
 * launching intent. Most methods reach the running app through Q1Sdk.sharedInstance() for its
 * activity, context or application, so they depend on that singleton being set up first. Many
 * lookups that can fail catch the failure and return an empty string instead of throwing.
 * getConfigFromQ1Helper runs three intent readers that store their values through SpUtils, and it
 * shows a ConfigTipDialog when any of them found its extra.
 */
package com.q1.sdk.abroad.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import com.q1.sdk.abroad.constants.TimeConstants;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.ui.devconfig.ConfigTipDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Q1Utils {


    /**
     * Without pay parameters, the event carries only the current user ID from AccountUtils.
     * Otherwise the order, server, amount and currency come from payParams, the role name and
     * level come from GameDataManager, and extra is passed through unchanged.
     */
    public static EventParams getPaymentEventParams(PayParams payParams, String extra) {
        if (payParams == null) {
            return new EventParams.Builder().userId(AccountUtils.getUserId()).build();
        } else {
            return new EventParams.Builder()
                    .serverId(payParams.serverId)
                    .userId(payParams.userId)
                    .amount(payParams.money)
                    .roleId(payParams.roleId)
                    .roleName(GameDataManager.getInstance().getRoleName())
                    .roleLevel(GameDataManager.getInstance().getRoleLevel())
                    .orderNo(payParams.orderNo)
                    .payCurrencyType(payParams.currencyType)
                    .extra(extra)
                    .build();
        }
    }

    /**
     * Tries three routes in order: the URI restricted to the Play Store package, then any app that
     * handles the URI, then the SDK's own openUrl. resolveActivity is checked before each start,
     * so a missing handler falls through to the next route. Only ActivityNotFoundException is
     * caught, and it is logged.
     */
    public static void openPlayStore(String uri) {
        try {
            Activity activity = Q1Sdk.sharedInstance().getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    Q1Sdk.sharedInstance().openUrl(uri);
                }
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.e("支付开发者提示", "跳转Play商店失败:" + e.getMessage());
        }
    }


    public static boolean connected() {
        // Without ACCESS_NETWORK_STATE the state can't be queried, so the method reports connected
        // rather than offline.
        if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        }

        Context context = Q1Sdk.sharedInstance().getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as disconnected.
        return info != null && info.isConnected();
    }


    public static void openUrl(String url) {
        Q1Sdk.sharedInstance().openUrl(url, true);
    }


    public static void openUrl(String url, boolean useCustomTab) {
        Q1Sdk.sharedInstance().openUrl(url, useCustomTab);
    }


    public static String timezone() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // getRawOffset is in milliseconds and leaves out daylight saving, so the result is the
        // standard offset. After the two divisions the value is in whole hours, truncated toward
        // zero, so a +5:30 zone gives 5 and a -3:30 zone gives -3.
        int offsetSeconds = tz.getRawOffset() / TimeConstants.ONE_SECOND;
        int zone = offsetSeconds / 3600;
        // Positive offsets get an explicit plus sign and negatives already carry a minus. Zero
        // becomes "0" with no sign, so results look like "+8", "-5" or "0".
        return zone > 0 ? "+" + zone : String.valueOf(zone);
    }


    public static String appLogKey() {
        if (Q1Sdk.sharedInstance().isDebug()) {
            return "12345678";
        } else {
            return "YOUR_APP_LOG_KEY";
        }
    }


    public static String connectionType() {
        // Without the permission the type is unknown, so an empty string is returned.
        if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "";
        }

        Context context = Q1Sdk.sharedInstance().getContext();
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Uses isAvailable here rather than isConnected as connected() does, so a network that
            // is available but not yet connected still gets a type.
            boolean isConnected = activeNetwork != null && activeNetwork.isAvailable();
            // Every available network other than Wi-Fi, such as mobile or Ethernet, is reported as
            // "4G". No network gives an empty string.
            return isConnected ? activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "4G" : "";
        } catch (Exception | Error e) {
            return "";
        }
    }


    public static String getPackageName() {
        return Q1Sdk.sharedInstance().getActivity().getPackageName();
    }


    public static String getAppName() {
        // Returns empty when no activity is set or when the label lookup throws. The CharSequence
        // label is turned into a plain String.
        if (Q1Sdk.sharedInstance().getActivity() == null) {
            return "";
        } else {
            try {
                PackageManager packageManager = Q1Sdk.sharedInstance().getActivity().getPackageManager();
                return String.valueOf(packageManager.getApplicationLabel(Q1Sdk.sharedInstance().getActivity().getApplicationInfo()));
            } catch (Throwable throwable) {
                return "";
            }
        }
    }


    public static String getAppVer() {
        Context context = Q1Sdk.sharedInstance().getActivity();
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            // Flag 0 asks for no extra package data, and only versionName is read. The result
            // stays empty when no activity is set or the package lookup fails, and it can be null
            // if the manifest declares no version name.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    public static Object getOs() {
        return "Android";
    }


    public static String location() {
        return "0,0";
    }


    public static String getVersion() {
        return "2.14.0.2309-beta";
    }


    public static String uuid() {
        return Q1Sdk.sharedInstance().getUuid();
    }


    public static String androidId() {
        Context context = Q1Sdk.sharedInstance().getContext();
        String androidId = "";
        try {
            // First reads the ANDROID_ID key through Settings.System. Any failure is swallowed and
            // leaves the value empty.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception | Error e) {
            //ignore
        }

        try {
            // Falls back to Settings.Secure, the table that holds ANDROID_ID, whenever the first
            // read gave null or empty. The result can still be empty or null if both reads fail.
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception | Error e) {
            //ignore
        }
        return androidId;
    }


    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country, for example "en_US". A locale without a country gives "en_".
        String language = locale.getLanguage() + "_" + locale.getCountry();
        String result = "";
        try {
            // URL encoding leaves letters, digits and the underscore unchanged, so typical values
            // pass through as they are. On failure an empty string is returned.
            result = URLEncoder.encode(language, "UTF-8");
        } catch (Exception e) {
            // ignore
        }
        return result;
    }


    public static String getLocalMac() {
        // Requires ACCESS_WIFI_STATE. Without it, or when the Wi-Fi lookup throws or has no
        // connection info, an empty string is returned.
        if (!hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }

        Context context = Q1Sdk.sharedInstance().getContext();
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info != null ? info.getMacAddress() : "";
        } catch (Exception | Error e) {
            return "";
        }
    }


    /**
     * Walks every interface and address in the order the system lists them. It returns the first
     * non-loopback address of the requested family, or an empty string if none matches or
     * enumeration fails.
     */
    public static String getIpAddress(final boolean preferIpv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // An address counts as IPv4 when its text contains no colon, since every
                        // IPv6 text form has one.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (preferIpv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                // Drops the scope suffix after '%' and upper-cases the hex digits,
                                // so "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }

        } catch (Exception | Error e) {
            //ignore
        }
        return "";
    }


    public static void addUserAgent(WebView webView) {
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // The suffix is added to whatever the current string is, so calling this twice on the same
        // WebView adds it twice.
        String customUserAgent = defaultUserAgent + "; Q1SDK/2.14.0.2309-beta";
        webView.getSettings().setUserAgentString(customUserAgent);
    }


    public static boolean hasPermission(String permission) {
        return PermissionUtils.hasPermission(permission);
    }


    public static String facebookAppId() {
        String facebookAppId = "";
        try {
            // Reads the facebook_app_id string resource through ResUtils. Any exception or error
            // leaves an empty string.
            facebookAppId = ResUtils.getStringValue("facebook_app_id");
        } catch (Exception | Error e) {
            //ignore
        }
        return facebookAppId;
    }

    public static String wrapperPayExtra(PayParams payParams) {
        return wrapperPayExtra(payParams, null);
    }

    /**
     * Builds semicolon-separated key=value pairs in a fixed order, for example
     * orderNo=A1;orderItem=gem;orderSign=s;currencyType=USD;serverId=3;money=9.99. platformOrderId
     * is appended only when it is non-empty, and null fields are written as the text null. A null
     * payParams gives an empty string.
     */
    public static String wrapperPayExtra(PayParams payParams, String platformOrderId) {
        if (payParams == null) {
            return "";
        }
        StringBuilder extra = new StringBuilder();
        extra.append("orderNo=").append(payParams.orderNo).append(";");
        extra.append("orderItem=").append(payParams.orderItem).append(";");
        extra.append("orderSign=").append(payParams.orderSign).append(";");
        extra.append("currencyType=").append(payParams.currencyType).append(";");
        extra.append("serverId=").append(payParams.serverId).append(";");
        extra.append("money=").append(payParams.money);
        if (!TextUtils.isEmpty(platformOrderId)) {
            extra.append(";").append("platformOrderId=").append(platformOrderId);
        }
        return extra.toString();
    }


    //检测是否已安装app
    public static boolean checkAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        // Scans the full list of installed packages from PackageManager for an exact name match.
        // An empty list, or a null or empty name, counts as not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(packageInfos.get(i).packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }


    /**
     * 打开应用的系统详情设置界面。
     */
    public static void openDetailsPage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Intent intent = new Intent();
        // NEW_TASK lets the start work from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Gingerbread on, the app details settings screen is addressed with a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        context.startActivity(intent);
    }

    /**
     * 不输出日志，使用着请自行检查 sdk 集成状态。
     */
    public static String twitterClientId() {
        String twitterClientId = "";
        try {
            String resClientId = ResUtils.getStringValue("twitter_client_id");
            // A value equal to the resource name itself is treated as not configured and leaves
            // the result empty. Exceptions are swallowed and nothing is logged.
            if (!resClientId.equals("twitter_client_id")){
                twitterClientId = resClientId;
            }
        } catch (Exception | Error e) {
            //ignore
        }
        return twitterClientId;
    }

    public static String getLogCachePath() {
        // getExternalCacheDir can return null, for example when shared storage is unavailable. new
        // File(null, name) then yields just log.cache, which getAbsolutePath resolves against the
        // process working directory.
        File externalCacheDir = Q1Sdk.sharedInstance().getApplication().getExternalCacheDir();
        File file = new File(externalCacheDir, "log.cache");
        return file.getAbsolutePath();
    }

    /**
     * 接收Q1SDKHelper配置
     */
    public static void getConfigFromQ1Helper(Activity activity) {
        boolean isChange = getCheckId(activity);
        // The |= operator, unlike ||, always runs all three readers, so every extra that is
        // present gets stored even after the first reader reports a change.
        isChange |= getDebugMode(activity);
        isChange |= getThinkingDebugMode(activity);
        // The dialog appears when at least one of checkId, debug or thinkingDebug was present in
        // the launching intent.
        if (isChange) {
            ConfigTipDialog configTipDialog = new ConfigTipDialog();
            configTipDialog.show();
        }
    }

    public static boolean getCheckId(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            LogUtils.d("onResume checkId intent is empty");
            return false;
        }
        String checkId = intent.getStringExtra("checkId");
        // "close" clears the stored check ID to an empty string and reports a change.
        if (TextUtils.equals(checkId, "close")) {
            LogUtils.d("onResume checkId is close");
            SpUtils.putString("q1_checkid", "");
            return true;
        } else if (!TextUtils.isEmpty(checkId)) {
            LogUtils.d("onResume checkId = " + checkId);
            SpUtils.putString("q1_checkid", checkId);
        }
        // The presence of the extra decides the result, so an extra with an empty value still
        // reports a change even though nothing is written.
        return intent.hasExtra("checkId");
    }

    public static boolean getDebugMode(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            LogUtils.d("onResume debug intent is empty");
            return false;
        }
        String debug = intent.getStringExtra("debug");
        // Only "open" and "close" change the stored q1_debug flag. Any other value is ignored but
        // still counts as a change below.
        if (TextUtils.equals(debug, "close")) {
            SpUtils.putBoolean("q1_debug", false);
            LogUtils.d("onResume debug = false");
        } else if (TextUtils.equals(debug, "open")) {
            SpUtils.putBoolean("q1_debug", true);
            LogUtils.d("onResume debug = true");
        }
        return intent.hasExtra("debug");
    }

    public static boolean getThinkingDebugMode(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            LogUtils.d("onResume ThinkingDebug intent is empty");
            return false;
        }
        String thinkingDebug = intent.getStringExtra("thinkingDebug");
        if (TextUtils.equals(thinkingDebug, "close")) {
            SpUtils.putBoolean("q1_thinking_debug", false);
            LogUtils.d("onResume ThinkingDebug = false");
        } else if (TextUtils.equals(thinkingDebug, "open")) {
            SpUtils.putBoolean("q1_thinking_debug", true);
            LogUtils.d("onResume ThinkingDebug = true");
        }
        // This follows the same rules as getDebugMode: only "open" and "close" are written, and
        // the mere presence of the extra reports a change.
        return intent.hasExtra("thinkingDebug");
    }
}
