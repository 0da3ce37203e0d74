/*
 * Reads meta-data entries declared on the application in the manifest, caching the ApplicationInfo
 * after the first successful lookup so later reads reuse its bundle. Every accessor goes through
 * read(), and several add their own caching or type fallbacks because manifest values that look
 * numeric arrive as Integer rather than String.
 */
package com.q1.sdk.apm.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.q1.sdk.apm.base.Q1InitProvider;

/**
 * 用于读取根项目AndroidManifest里申明的meta字段的内容
 */

public class MetaUtils {

    /**
     * Fallback for read() when Q1InitProvider.context is null, so init must run before the first
     * lookup in that case.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    private static ApplicationInfo sApplicationInfo;
    private static Bundle mMetaBundle;

    private static Bundle read() {
        if (sApplicationInfo != null) {
            return sApplicationInfo.metaData;
        }
        try {
            // A failed lookup, including a null context, leaves sApplicationInfo null so the next
            // call tries again; an Error leaves mMetaBundle as it was.
            Context context = Q1InitProvider.context != null ? Q1InitProvider.context : sContext;
            sApplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mMetaBundle = sApplicationInfo.metaData;

        } catch (Exception e1) {
            mMetaBundle = new Bundle();
        } catch (Error e1) {
        }
        return mMetaBundle;
    }

    //--------------debug key--------------
    public static String debugKey() {
        return getString("Q1_DEBUG");
    }

    private static int isDebugMode = -1;

    public static boolean isDebugMode() {
        if (-1 == isDebugMode) {
            // Cached as -1 unknown, 1 true, 0 false, so the Q1Debug flag is read from the manifest
            // only once.
            isDebugMode = read().getBoolean("Q1Debug", false) ? 1 : 0;
        }
        return 1 == isDebugMode;
    }

    //场景化和统一处理
    public static boolean isOpenScene() {
        return read().getBoolean("Q1Scene", false);
    }

    public static String appKey() {
        // Debug builds report the Q1_DEBUG key instead of Q1_APPKEY.
        if (Q1InitProvider.isApkInDebug()) {
            return debugKey();
        } else {
            return getString("Q1_APPKEY");
        }
    }

    public static String thinkingAppId() {
        return getString("Q1_THINKING_APPID");
    }

    public static String thinkingServerUrl() {
        return getString("Q1_THINKING_URL");
    }

    public static String appId() {
        // A missing Q1_APPID gives the string 0.
        return String.valueOf(read().getInt("Q1_APPID", 0));
    }

    public static String awAppId() {
        return getString("AW_APP_ID");
    }

    public static String shAppId() {
        return getString("SHENHUN_APP_ID");
    }

    public static String twAppId() {
        String appId = null;
        try {
            Object value = read().get("TPLAY_APP_ID");
            // Numeric meta-data is stored as Integer; a string value throws ClassCastException and
            // is read with getString instead, and a missing key gives 0.
            appId = String.valueOf(value == null ? 0 : (Integer) value);
        } catch (ClassCastException e) {
            e.printStackTrace();
            appId = getString("TPLAY_APP_ID");
        }
        return appId;
    }

    //--------------融合id--------------
    public static int pid() {
        return read().getInt("Q1_Pid");
    }

    public static int puid() {
        return read().getInt("Q1_Puid");
    }

    public static String radid() {
        // The value is cached only once non-empty, so while the key is missing the manifest bundle
        // is queried on every call; rsid and buglyAppId follow the same rule.
        if (TextUtils.isEmpty(radid)) {
            if (TextUtils.isEmpty(radid)) {
                radid = getString("Q1_Radid");
            }
        }
        return radid;
    }

    public static String rsid() {
        if (TextUtils.isEmpty(rsid)) {
            if (TextUtils.isEmpty(rsid)) {
                rsid = getString("Q1_Rsid");
            }
        }
        return rsid;
    }


    private static String buglyAppId = "";
    private static String radid = "";
    private static String rsid = "";

    public static String buglyAppId() {
        if (TextUtils.isEmpty(buglyAppId)) {
            buglyAppId = getString("buglyAppId");
        }
        return buglyAppId;
    }

    public static String getMenderId() {
        return getString("Q1_MENDER_ID");
    }

    /**
     * 今日头条
     *
     * @return
     */
    public static String toutiaoAppId() {
        try {
            Object value = read().get("Q1_TOUTIAO_APPID");
            // A missing key or a stored -1 both return an empty string; a non-integer value falls
            // to the getString branch.
            int appid = value == null ? -1 : (Integer) value;
            if (appid == -1)
                return "";
            return appid + "";
        } catch (Exception e) {
            return getString("Q1_TOUTIAO_APPID");
        }
    }

    public static String googleClientId() {
        return getString("Q1_Google_Client_Id");
    }

    public static String payKey() {
        return getString("Q1_PAY_KEY");
    }

    public static String getString(String key) {
        return read().getString(key, "");
    }

    public static String adjustAppToken() {
        // Unlike getString above, a missing key returns null here.
        return read().getString("Q1_ADJUST_APP_TOKEN");
    }

    public static String pidName() {
        return "";
    }

    public static String sensorsServerUrl() {
        return getString("Q1_SENSORS_SERVER_URL");
    }
}
