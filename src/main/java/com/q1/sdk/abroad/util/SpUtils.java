/*
 * Lazily opens one private SharedPreferences file, q1sdk.cache, through the SDK context, and
 * offers typed put and get helpers over it. Every helper first calls getPreferences. If the SDK
 * has no context yet, writes are skipped and reads return their default, and the open is tried
 * again on the next call.
 */
package com.q1.sdk.abroad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.q1.sdk.abroad.core.Q1Sdk;

/**
 * 基于SharedPreferences的使用工具类
 */
public class SpUtils {
    /**
     * Cached after the first successful open, and stays null until a context is available.
     */
    private static SharedPreferences sPreferences;

    private static final String Q1_SP_NAME = "q1sdk.cache";

    public static SharedPreferences getPreferences() {
        if (sPreferences == null) {
            Log.i("数据模块-SP", "SPUtils.getPreferences() sPreferences is null.");
            Context context = Q1Sdk.sharedInstance().getContext();
            if (context != null) {
                // Only a non-null context sets the cache, so a null context leaves the next call
                // to try again.
                sPreferences = context.getSharedPreferences(Q1_SP_NAME, Context.MODE_PRIVATE);
                Log.i("数据模块-SP", "SPUtils.getPreferences() set sPreferences suc.");
            }
        }
        return sPreferences;
    }


    public static void putString(String key, String value) {
        if (getPreferences() != null) {
            // apply updates memory at once and writes to disk in the background, so there is no
            // success result.
            getPreferences().edit().putString(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        if (getPreferences() != null) {
            getPreferences().edit().putInt(key, value).apply();
        }
    }

    public static void putLong(String key, long value) {
        if (getPreferences() != null) {
            getPreferences().edit().putLong(key, value).apply();
        }
    }


    public static void putBoolean(String key, boolean value) {
        if (getPreferences() != null) {
            getPreferences().edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key) {
        if (getPreferences() == null) {
            return 0;
        }
        // A missing key and an unavailable store both read as 0.
        return getPreferences().getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        if (getPreferences() == null) {
            return defValue;
        }
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key) {
        if (getPreferences() == null) {
            return 0;
        }
        return getPreferences().getLong(key, 0);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        if (getPreferences() == null) {
            return defValue;
        }
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (getPreferences() == null) {
            return defValue;
        }
        return getPreferences().getBoolean(key, defValue);
    }

    public static void clear() {
        if (getPreferences() != null) {
            // Removes every key in the file, including q1_checkid and the debug flags written by
            // Q1Utils.
            getPreferences().edit().clear().apply();
        } else {
            LogUtils.i("数据模块-SP", "clear fail, sPreferences not init.");
        }
    }
}
