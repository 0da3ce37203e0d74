/*
 * Reads configuration from the app's manifest meta-data and exposes typed getters for SDK keys.
 * Each getter calls read(), which queries PackageManager again on every call. read() uses the
 * Q1Sdk context, or the one passed to init when that is null. radid and rsid are resolved in their
 * own order: the in-memory value, then SpUtils, then the manifest. setRadidAndRsid can override
 * both at runtime.
 */
package com.q1.sdk.abroad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;

public class MetaUtils {
    private static Bundle mMetaBundle;
    private static String radid = "";
    private static String rsid = "";

    private static Context sContext;
    public static void init(Context context) {
        sContext = context;
    }
    /**
     * On an Exception the bundle is replaced with an empty one, so getters return their defaults.
     * An Error leaves mMetaBundle as the previous call set it.
     */
    private static Bundle read() {
        try {
            Context context = Q1Sdk.sharedInstance().getContext();
            // Falls back to the context given to init, so init has to run first whenever the SDK
            // context can still be null.
            if(context == null){
                context = sContext;
            }
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mMetaBundle = info.metaData;
        }catch (Exception e){
            mMetaBundle = new Bundle();
        }catch (Error e){

        }
        return mMetaBundle;
    }

    public static String debugKey() {
        return getString("Q1_DEBUG");
    }
    // 强制打开调试
    public static boolean isDebugMode(){
        Bundle bundle = read();
        return bundle.getBoolean("Q1Debug", false);
    }

    // 打开Scene
    public static boolean isOpenScene(){
        Bundle bundle = read();
        return bundle.getBoolean("Q1Scene", false);
    }

    public static String appKey() {
        // In debug mode the key comes from Q1_DEBUG instead of Q1_APPKEY.
        if (Q1Sdk.sharedInstance().isDebug()) {
            return debugKey();
        }
        return getString("Q1_APPKEY");
    }

    public static String thinkingAppId() {
        return getString("Q1_THINKING_APPID");
    }

    public static String thinkingServerUrl() {
        return getString("Q1_THINKING_URL");
    }


    public static String appId() {
        // Bundle.getInt returns the default 0 for a missing or non-int value, so appId then
        // returns "0".
        int value = read().getInt("Q1_APPID", 0);
        return String.valueOf(value);
    }

    public static String awAppId() {
        return getString("AW_APP_ID");
    }

    public static String shAppId() {
        return getString("SHENHUN_APP_ID");
    }

    public static String twAppId() {
        try {
            // Manifest values that look numeric arrive as Integer and others as String. getInt's
            // cast throws ClassCastException for a String, and the catch reads the key again as a
            // string. A missing key gives "0".
            int value = getInt("TPLAY_APP_ID", 0);
            return String.valueOf(value);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return getString("TPLAY_APP_ID");
        }
    }

    public static String twV3AppId() {
        try {
            int value = getInt("HAPPY_APP_ID", 0);
            return String.valueOf(value);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return getString("HAPPY_APP_ID");
        }
    }

    public static int pid() {
        // getInt without a default returns 0 when the key is missing or is not an int.
        return read().getInt("Q1_Pid");
    }

    public static int puid() {
        return read().getInt("Q1_Puid");
    }

    public static String radid(){
        // Emptiness is checked on every call, so an empty result is looked up again next time.
        // SpUtils takes priority over the manifest.
        if(TextUtils.isEmpty(radid)){
            radid = SpUtils.getString("Q1_Radid");
            if(TextUtils.isEmpty(radid)){
                radid = getString("Q1_Radid");
            }
        }
        return radid;
    }

    public static String rsid(){
        if(TextUtils.isEmpty(rsid)){
            rsid = SpUtils.getString("Q1_Rsid");
            if(TextUtils.isEmpty(rsid)){
                rsid = getString("Q1_Rsid");
            }
        }
        return rsid;
    }

    public static void setRadidAndRsid(String radid, String rsid){
        // Each non-empty id is stored and used from now on; an empty one keeps the stored value.
        if(!TextUtils.isEmpty(radid)){
            SpUtils.putString("Q1_Radid", radid);
            MetaUtils.radid = radid;
        }
        if(!TextUtils.isEmpty(rsid)){
            SpUtils.putString("Q1_Rsid", rsid);
            MetaUtils.rsid = rsid;
        }
    }

    public static String getMenderId() {
        return getString("Q1_MENDER_ID");
    }

    public static String pidName() {
        return "";
    }

    public static String toutiaoAppId() {
        String value;
        try {
            // A missing key gives -1, which becomes "". A number such as 12345 becomes "12345". A
            // string value makes the cast throw, and the catch reads it with getString.
            int id = getInt("Q1_TOUTIAO_APPID", -1);
            value = "";
            if (id != -1) {
                value = "" + id;
            }
        } catch (Exception e) {
            value = getString("Q1_TOUTIAO_APPID");
        }
        return value;
    }

    public static String googleClientId() {
        return getString("Q1_Google_Client_Id");
    }

    public static String payKey() {
        return getString("Q1_PAY_KEY");
    }

    public static String getString(String key) {
        // Returns "" for a key that is missing or holds a non-string value.
        return read().getString(key, "");
    }

    /**
     * Unlike Bundle.getInt, a value of another type (a string) throws ClassCastException, so
     * callers can fall back to getString.
     */
    private static int getInt(String key, int defaultValue) {
        Object value = read().get(key);
        return value == null ? defaultValue : (Integer) value;
    }

    /**
     * Adjust AppToken
     * @return AppToken
     */
    public static String adjustAppToken() {
        // This getString has no default, so a missing key returns null here, while getString(key)
        // in this class returns "".
        return read().getString("Q1_ADJUST_APP_TOKEN");
    }

    public static boolean adjustBackTo() {
        return read().getBoolean("Q1_ADJUST_BACKTO_THINKING", false);
    }

    public static String getAdMobId(){
        return read().getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public static boolean getUMPUnderAge(){
        return read().getBoolean("Q1_UMP_Under_Age", false);
    }

    public static boolean getFB_FRIEND(){
        return read().getBoolean("Q1_FB_FRIEND", false);
    }

    public static String afDevKey(){
        return read().getString("Q1_BC_APPSFLYER_DEV_KEY");
    }

    public static String sensorsServerUrl() {
        return getString("Q1_SENSORS_SERVER_URL");
    }
}
