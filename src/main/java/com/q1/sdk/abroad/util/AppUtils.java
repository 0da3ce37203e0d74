/*
 * Reports the installed version names of two system packages and caches each in a public static
 * field, so a non-empty result is looked up only once.
 */
package com.q1.sdk.abroad.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;

public class AppUtils {
   public static   String gmsVersion;
   public static  String   playStoreVersion;

    public static String getGoogleServiceVersion() {
        if (!TextUtils.isEmpty(gmsVersion)) {
            return gmsVersion;
        }   
        // Only a non-empty result short-circuits later calls; a null versionName leads to a fresh
        // lookup each time.
        gmsVersion=    getVersion("com.google.android.gms");
        return gmsVersion;
    }

    public static String getPlayStoreVersion() {
        if (!TextUtils.isEmpty(playStoreVersion)) {
            return playStoreVersion;
        }   
        playStoreVersion= getVersion("com.android.vending");
        return playStoreVersion;
    }
       
    public static String getVersion(String packageName) {
        PackageManager manager = Q1Sdk.sharedInstance().getActivity().getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields the literal text "null", which is non-empty and so stays
            // cached.
            version = "null";
            LogUtils.e("获取应用版本号信息失败，packageName = " + packageName);
        }
        return version;
    }
}
