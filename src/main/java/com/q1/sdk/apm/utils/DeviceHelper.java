/*
 * Gathers device and app details as strings for reporting: CPU ABI and core count, internal and SD
 * storage sizes, install and update times, battery level and capacity, screen orientation and the
 * default user agent. CPU and storage values are read from JSON objects built by CpuHelper and
 * MemoryHelper and held in static fields shared by every getter. The first install time is also
 * kept in a static string once it has been found. The storage, install-time, battery-level and
 * orientation getters return an empty string when their Activity or Context is null. Values
 * reached through reflection fall back to fixed strings when the call fails.
 */
package com.q1.sdk.apm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.memory.MemoryHelper;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceHelper {
    private static String TAG = "Q1SDK_APM";
    /**
     * Both fields are filled once when the class loads, and the second one reads
     * Q1InitProvider.context at that moment. Each getter below retries the lookup while its field
     * is null; the available-space getters look up afresh on every call.
     */
    private static JSONObject jsonObjectCpu = CpuHelper.mobGetCpuInfo();
    private static JSONObject jsonObjectMemory = MemoryHelper.getMemoryInfo(Q1InitProvider.context);
    /**
     * Empty until getPackageFirstInstallTime succeeds; while it is empty, each call triggers a
     * fresh lookup.
     */
    private static String firstInstall = "";
    private static double batteryCapacity = 0;

    /**
     * CPU支持的abi
     */
    public static String getCpuAbi() {
        try {
            // The refill sits inside the try, so a failure while building the CPU info also ends
            // in "".
            if (jsonObjectCpu == null) {
                jsonObjectCpu = CpuHelper.mobGetCpuInfo();
            }
            String cpuAbi = jsonObjectCpu.getString("cpuAbi");
            LogUtils.w(TAG, "get cpuAbi:" + cpuAbi);
            return cpuAbi;
        } catch (Exception ex) {
            LogUtils.w(TAG, "get cpuAbi exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * CPU核数
     */
    public static String getCpuCores() {
        // Unlike getCpuAbi, the refill here is outside the try, so an exception thrown while
        // building the CPU info reaches the caller.
        if (jsonObjectCpu == null) {
            jsonObjectCpu = CpuHelper.mobGetCpuInfo();
        }
        try {
            String cpuCores = jsonObjectCpu.getString("cpuCores");
            Log.e(TAG, "get cpuCores:" + cpuCores);
            return cpuCores;
        } catch (Exception ex) {
            Log.e(TAG, "get cpuCores exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * 获取SD卡总内存
     */
    public static String getSdCardMemoryTotal(Activity activity) {
        if (activity == null) {
            return "";
        }
        if (jsonObjectMemory == null) {
            jsonObjectMemory = MemoryHelper.getMemoryInfo(activity);
        }
        try {
            // Whatever string is stored under the key gets "GB" appended, so a stored "64" comes
            // back as "64GB". A missing key throws inside the try and yields "".
            String sdCardMemoryTotal = jsonObjectMemory.getString("sdCardMemoryTotal");
            Log.e(TAG, "get sdCardMemoryTotal:" + sdCardMemoryTotal);
            return sdCardMemoryTotal + "GB";
        } catch (Exception ex) {
            Log.e(TAG, "get sdCardMemoryTotal exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * 获取SD卡可用内存
     */
    public static String getSdCardMemoryAvailable(Activity activity) {
        if (activity == null) {
            return "";
        }
        // The memory info is rebuilt on every call so the available space is current. The fresh
        // object replaces the shared field that the total-size getters read.
        jsonObjectMemory = MemoryHelper.getMemoryInfo(activity);
        try {
            String sdCardMemoryAvailable = jsonObjectMemory.getString("sdCardMemoryAvailable");
            Log.e(TAG, "get sdCardMemoryAvailable:" + sdCardMemoryAvailable);
            return sdCardMemoryAvailable + "GB";
        } catch (Exception ex) {
            Log.e(TAG, "get sdCardMemoryAvailable exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * 获取内部存储总空间
     */
    public static String getRomMemoryTotal(Context context) {
        if (context == null) {
            return "";
        }

        // Total size is fetched only when nothing is cached. An existing object is reused even if
        // it was built from a different Context.
        if (jsonObjectMemory == null) {
            jsonObjectMemory = MemoryHelper.getMemoryInfo(context);
        }
        try {
            String romMemoryTotal = jsonObjectMemory.getString("romMemoryTotal");
            Log.e(TAG, "get romMemoryTotal:" + romMemoryTotal);
            return romMemoryTotal + "GB";
        } catch (Exception ex) {
            Log.e(TAG, "get romMemoryTotal exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * 获取内部可用存储空间
     */
    public static String getRomMemoryAvailable(Context context) {
        if (context == null) {
            return "";
        }
        jsonObjectMemory = MemoryHelper.getMemoryInfo(context);
        try {
            String romMemoryAvailable = jsonObjectMemory.getString("romMemoryAvailable");
            Log.e(TAG, "get romMemoryAvailable:" + romMemoryAvailable);
            return romMemoryAvailable + "GB";
        } catch (Exception ex) {
            Log.e(TAG, "get romMemoryAvailable exception" + ex.getMessage());
            return "";
        }
    }

    /**
     * 获取ROM的可用/总内存
     * @param context
     * @return 8GB/32GB
     */
    public static String getRomMemoryInfo(Context context) {
        // Available is computed first and refreshes the shared memory info, so the total that
        // follows reads the same fresh object. With "8" and "32" stored, the result is "8GB/32GB",
        // and a null context gives "/".
        return getRomMemoryAvailable(context) + "/" + getRomMemoryTotal(context);
    }


    /**
     * 获取第一次安装时间
     */
    public static String getPackageFirstInstallTime(Context context) {
        if (context == null) {
            return "";
        }
        // A non-empty cached value is returned without touching the PackageManager.
        if (!TextUtils.isEmpty(firstInstall)) {
            return firstInstall;
        }
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            firstInstall = TimeUtils.getDateTime(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // After a NameNotFoundException, firstInstall is still empty, so "" is returned and the
        // next call tries the lookup again.
        return firstInstall;
    }

    /**
     * 获取上一次更新安装时间
     */
    public static String getPackageLaseInstallTime(Context context) {
        if (context == null) {
            return "";
        }
        // This value is not cached: every call asks the PackageManager, and "" is returned if the
        // package lookup fails.
        String laseInstall = "";
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            laseInstall = TimeUtils.getDateTime(packageInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return laseInstall;
    }

    /**
     * 获取手机电池电量百分比
     */
    public static String getProperty(Activity activity) {
        if (activity == null) {
            return "";
        }
        BatteryManager batteryManager = (BatteryManager) activity.getSystemService
                (Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, returned as its
        // decimal string, for example "87".
        int percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return "" + percent;
    }

    /**
     * 获取屏幕方向
     */
    public static String getScreenOrientation(Activity activity) {
        if (activity == null) {
            return "";
        }
        Configuration cfg = activity.getResources().getConfiguration();
        String orientation = "";
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
            //竖屏
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
            //横屏
        }else{
            // Any other orientation value yields "unknown:", including the trailing colon.
            orientation = "unknown:";
        }
        return orientation;
    }

    /**
     * 获取userAgent
     */
    public static String getDefaultUserAgent(Activity activity) {
        String userAgent = null;
        try {
            Class sysResCls = WebSettings.class;
            // The static WebSettings.getDefaultUserAgent(Context) is looked up by reflection.
            // Because that method is static, the receiver passed to invoke is ignored.
            Method webSettingsMethod = sysResCls.getDeclaredMethod(
                    "getDefaultUserAgent", Context.class);
            if (webSettingsMethod != null) {
                userAgent = (String) webSettingsMethod.invoke(
                        sysResCls, activity);
            }

            if (userAgent == null) {
                // Reached only when reflection succeeded but returned null; the http.agent system
                // property is then the fallback.
                userAgent = System.getProperty("http.agent");
            }
        } catch (Exception e) {
        }
        // If reflection threw, the exception is swallowed before the fallback above runs, so
        // userAgent is still null and "unknown" is returned. A null or empty property also ends
        // here.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "unknown";
        }
        return userAgent;
    }

    /**
     * 获取电池容量
     * @param context
     * @return  单位:毫安/MAh
     */
    public static String getBatteryCapacity(Context context) {
        double capacityValue;
        try {
            // PowerProfile is a framework-internal class reached only through reflection. It is
            // constructed with the given Context, and its getBatteryCapacity result is unboxed
            // from Double.
            Class<?> powerProfileClass =
                    Class.forName("com.android.internal.os.PowerProfile");

            Object powerProfile =
                    powerProfileClass
                            .getConstructor(Context.class)
                            .newInstance(context);
            capacityValue = (Double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure gives 0.0, so the result reads "0.0mAh". A successful 4000
            // reads "4000.0mAh" because a double is concatenated.
            capacityValue = 0.0;
        }
        return capacityValue + "mAh";
    }

}
