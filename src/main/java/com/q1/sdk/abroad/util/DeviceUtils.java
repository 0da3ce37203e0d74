/*
 * Collects device details: package install and update times, screen metrics, requested
 * orientation, whether a package is installed and whether the device looks like an emulator. The
 * screen getters share one static JSONObject that ScreenHelper builds at class load from the
 * activity Q1Sdk holds. Each getter rebuilds it from its own activity only while it is null, then
 * reads one key from BaseData.Screen. Every getter that takes an Activity returns "" for null, and
 * lookup failures are logged or printed and yield "" rather than an exception.
 */
package com.q1.sdk.abroad.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.util.screen.ScreenHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Built during class loading, so the first use of DeviceUtils requires Q1Sdk to already hold
     * an activity.
     */
    private static JSONObject screenInfo = ScreenHelper.getScreenInfo(Q1Sdk.sharedInstance().getActivity(), Q1Sdk.sharedInstance().getActivity().getWindow());
    private static String TAG = "DeviceUtils";

    /**
     * 获取当前安装APK 首次安装时间
     */
    public static String getPackageFirstInstallTime(Activity ctx) {
        if (ctx == null) {
            return "";
        }
        String firstInstallTime = "";
        try {
            // firstInstallTime is milliseconds since the epoch, handed to StringUtil.timeStampDate
            // for formatting.
            long date = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
            firstInstallTime = StringUtil.timeStampDate(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * 获取当前安装APK的 最近更新时间
     */
    public static String getPackageLastUpdateTime(Activity ctx) {
        if (ctx == null) {
            return "";
        }
        String lastUpdateTime = "";
        try {
            // Same lookup as above but reads lastUpdateTime, so it equals the install time until
            // the app is updated.
            long date = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
            lastUpdateTime = StringUtil.timeStampDate(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return lastUpdateTime;
    }

    /**
     * 判断当前设备是否为模拟器
     */
    public static boolean isSimulator() {
        String property = "";
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure is
            // swallowed and leaves property "", which falls through to the package scan.
            Class<?> systemClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemClass.getMethod("get", String.class);
            property = (String) getMethod.invoke(systemClass, "ro.kernel.qemu");
        } catch (Exception exception) {
        }
        boolean isSimulator=false;
        // A value of exactly "1" settles the answer without scanning packages.
        if ("1".equals(property)) {
            isSimulator=true;
        } else {
            List<PackageInfo> info = EmulatorUtils.getPackageInfoList();
            // A null or empty package list means no emulator is reported. Otherwise the scan stops
            // at the first package compareSimulator accepts.
            if (Objects.nonNull(info) && info.size()!=0) {
                for (PackageInfo packageInfo : info) {
                    boolean compare = EmulatorUtils.compareSimulator(packageInfo.packageName );
                    if (compare) {
                        isSimulator=true;
                        break;
                    }
                }
            }
        }


        return isSimulator;
    }

    /**
     * 底部导航栏高度
     */
    public static String getNavigationBarHeight(Activity context) {
        if (context == null) {
            return "";
        }
        String navigationBarHeight = "";
        if (screenInfo == null) {
            // Refills the shared cache from this activity only when the load-time build produced
            // null; later calls reuse it.
            screenInfo = ScreenHelper.getScreenInfo(context, context.getWindow());
        }
        try {
            // getString throws when the key is absent, which is caught below and leaves the result
            // "".
            navigationBarHeight = screenInfo.getString(BaseData.Screen.GET_NAVIGATIONBAR_HEIGHT);
            Log.e(TAG, "get getNavigationBarHeight:" + navigationBarHeight);
        } catch (Exception e) {
            Log.e(TAG, "get getNavigationBarHeight exception" + e.getMessage());
        }
        return navigationBarHeight;

    }

    /**
     * 状态栏高度
     */
    public static String getStatusBarHeight(Activity context) {
        if (context == null) {
            return "";
        }
        String statusBarHeight = "";
        if (screenInfo == null) {
            screenInfo = ScreenHelper.getScreenInfo(context, context.getWindow());
        }
        try {
            statusBarHeight = screenInfo.getString(BaseData.Screen.GET_STATUSBAR_HEIGHT);
            Log.e(TAG, "get getStatusBarHeight:" + statusBarHeight);
        } catch (Exception e) {
            Log.e(TAG, "get getStatusBarHeight exception" + e.getMessage());
        }
        return statusBarHeight;

    }

    /**
     * 屏幕密度
     */
    public static String getDensityDpi(Activity context) {
        if (context == null) {
            return "";
        }
        String densityDpi = "";
        if (screenInfo == null) {
            screenInfo = ScreenHelper.getScreenInfo(context, context.getWindow());
        }
        try {
            densityDpi = screenInfo.getString(BaseData.Screen.DENSITY_DPI);
            Log.e(TAG, "get densityDpi:" + densityDpi);
        } catch (Exception e) {
            Log.e(TAG, "get densityDpi exception" + e.getMessage());
        }
        return densityDpi;
    }

    /**
     * 屏幕分辨率
     */
    public static String getScreenResolution(Activity context) {
        if (context == null) {
            return "";
        }
        String screenResolution = "";
        if (screenInfo == null) {
            screenInfo = ScreenHelper.getScreenInfo(context, context.getWindow());
        }
        try {
            String width = screenInfo.getString(BaseData.Screen.WIDTH);
            String height = screenInfo.getString(BaseData.Screen.HEIGHT);
            // Height comes first: a height of "1920" and a width of "1080" give "1920*1080".
            screenResolution = height + "*" + width;
            Log.e(TAG, "get height*width:" + screenResolution);
        } catch (Exception e) {
            Log.e(TAG, "get height*width exception" + e.getMessage());
        }
        return screenResolution;
    }

    /**
     * 屏幕方向
     */
    public static String getScreenOrientation(Activity context) {
        if (context == null) {
            return "";
        }
        Log.e("Q1SDK2222", "context.getRequestedOrientation() = " + context.getRequestedOrientation());

        String screenOrientation = "";
        // Uses the orientation the activity requested, not the current physical one.
        switch (context.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                screenOrientation = "portrait";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                screenOrientation = "landscape";
                break;
            // SENSOR, unspecified and every other value yield "unknown:", with the trailing colon.
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            default:
                screenOrientation = "unknown:";
                break;
        }
        return screenOrientation;
    }

    public static boolean packageInstalled(String packageName) {
        boolean packageInstalled = false;
        List<PackageInfo> packages =
                Q1Sdk.sharedInstance().getContext().getPackageManager().getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {

            // The comparison ignores case, so "Com.Example.App" matches "com.example.app".
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                packageInstalled = true;

                break;
            }
        }

        return packageInstalled;
    }
}
