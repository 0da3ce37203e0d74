/*
 * Reads the app version from the package manager when the class loads and builds log-header data
 * from build properties and that version. The header comes in two forms: a fixed text block,
 * HEAD_INFO, built once, and a JSON object built fresh by headInfoJson on each call. Static
 * initialisers run in textual order, so the version fields are filled before HEAD_INFO is
 * assembled. That also fixes HEAD_INFO's Device Time at class-load time.
 */
package com.q1.sdk.apm.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.q1.sdk.apm.base.Q1InitProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * Stays null, and versionCode stays 0, if the package lookup fails.
     */
    public static String versionName;
    public static int versionCode;

    static {
        try {
            // Q1InitProvider.context must already be set when this class is first used.
            PackageInfo packageInfo = Q1InitProvider.context.getPackageManager()
                    .getPackageInfo(Q1InitProvider.context.getPackageName(), 0);
            if (null != packageInfo) {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头数据
     */
    public static final String HEAD_INFO =
            "************* Log Head ****************\r\n" +
                    "Device Manufacturer: " + Build.MANUFACTURER + "\r\n" +
                    "Device Time: " + TimeUtils.getDateTime(System.currentTimeMillis()) + "\r\n" +
                    "Device Model       : " + Build.MODEL + "\r\n" +
                    "Android Version    : " + Build.VERSION.RELEASE + "\r\n" +
                    "Android SDK        : " + Build.VERSION.SDK_INT + "\r\n" +
                    "App VersionName    : " + versionName + "\r\n" +
                    "App VersionCode    : " + versionCode + "\r\n" +
                    "************* Log Head ****************\r\n\r\n";


    /**
     * 头数据 --- Json类型
     * @return JSONObject的格式记录
     */
    public static JSONObject headInfoJson() {

        // Unlike HEAD_INFO, this object reads the clock on each call, so Device Time is the
        // current time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Device Manufacturer",Build.MANUFACTURER);
            jsonObject.put("Device Time",TimeUtils.getDateTime(System.currentTimeMillis()));
            jsonObject.put("Device Model",Build.MODEL);
            jsonObject.put("Android Version",Build.VERSION.RELEASE);
            jsonObject.put("Android SDK",Build.VERSION.SDK_INT);
            // When versionName is null, org.json's put removes the key rather than storing a
            // value, so the object then lacks "App VersionName".
            jsonObject.put("App VersionName",versionName);
            jsonObject.put("App VersionCode",versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
