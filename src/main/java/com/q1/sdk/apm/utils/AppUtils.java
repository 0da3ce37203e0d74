/*
 * Answers questions about the host app: whether an activity from another package is on top of the
 * task stack, and what the app's version name and code are according to the PackageManager. The
 * no-argument version getters take the package name from Utils.getApp() and delegate to their
 * overloads. Both overloads reject blank names through isSpace and turn any Throwable into a null
 * or -1 result.
 */
package com.q1.sdk.apm.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.q1.sdk.apm.log.LogUtils;

import java.util.List;

/**
 * 描述：app工具类
 */
public class AppUtils {

    private static final String TAG = "Q1SDK_APM";

    /**
     * getAppVersionName keeps its last lookup here and returns it on later calls for the same
     * package.
     * getAppVersionCode always asks the PackageManager.
     */
    private static PackageInfo sPackageInfo;//获取应用包程序信息

    private static String sValue;

    /**
     * 判断是否在后台运行？
     * @param context
     * @return true:后台；false：前台
     */
    public static boolean isBackground(final Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested. If the list is empty, the method falls through
        // and reports foreground.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            String aPackageName = topActivity.getPackageName();
            LogUtils.d(TAG, "activity, " + topActivity.getClassName() + ", aPackageName: " + aPackageName);
            // Background means the top activity belongs to a different package than the given
            // context; a matching package returns false.
            if (!aPackageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static String getAppVersionName() {
        return getAppVersionName(Utils.getApp().getPackageName());
    }

    /**
     * 获取应用程序版本名称信息 String
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(String packageName) {
        if (isSpace(packageName)) {
            return null;
        }
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo pi = sPackageInfo;
            // The cached PackageInfo is reused only when its package name matches. Asking for
            // another package replaces the cache with that package's info.
            if (pi != null && packageName.equals(pi.packageName)) {
                return pi.versionName;
            }
            pi = pm.getPackageInfo(packageName, 0);
            sPackageInfo = pi;
            return pi == null ? null : pi.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getAppVersionCode() {
        return getAppVersionCode(Utils.getApp().getPackageName());
    }

    /**
     * 获取应用程序版本号信息 int
     * @return 当前应用的版本号
     */
    public static int getAppVersionCode(String packageName) {
        if (isSpace(packageName)) {
            // A blank name yields -1, the same value returned when the lookup throws, so callers
            // cannot tell the two cases apart.
            return -1;
        }
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns true for null and for strings made only of whitespace, such as " \t"; a zero-length
     * string also counts because the loop never runs. The first non-whitespace character returns
     * false at once.
     */
    private static boolean isSpace(final String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
