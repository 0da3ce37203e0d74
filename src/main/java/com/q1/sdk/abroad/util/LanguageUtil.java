package com.q1.sdk.abroad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.q1.sdk.abroad.core.Q1Sdk;

import java.util.Locale;

public class LanguageUtil {

    public static final String TAG = "LanguageUtil";
    private static final String DEFAULT_LANGUAGE = "zh";
    private static final String DEFAULT_COUNTRY = "CN";
    public static final String ERROR_LABEL = "";

    /**
     * Looks up a string resource in the given language and country. A missing package or resource
     * yields ERROR_LABEL, the empty string.
     */
    public static String getStringByLocale(Context context, int resId, String language, String country) {
        PackageManager manager = context.getApplicationContext().getPackageManager();

        // The locale is applied to the Resources object returned by the package manager before the
        // lookup.
        Resources resources = getApplicationResource(manager, context.getPackageName(),
                new Locale(language, country));

        if (resources == null) {
            return ERROR_LABEL;
        }

        try {
            return resources.getString(resId);
        } catch (Exception e) {
        }
        return ERROR_LABEL;
    }

    /**
     * Always resolves with zh-CN, whatever the device locale is.
     */
    public static String getStringToZN(int resId) {
        return getStringByLocale(Q1Sdk.sharedInstance().getContext(), resId, DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
    }

    private static Resources getApplicationResource(PackageManager manager, String pkgName, Locale local) {
        Resources resources = null;
        try {
            resources = manager.getResourcesForApplication(pkgName);
            updateResource(resources, local);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return resources;
    }

    private static void updateResource(Resources resources, Locale local){

        Configuration configuration = resources.getConfiguration();
        // Overwrites the locale on the configuration returned by getConfiguration and applies it.
        // Passing null metrics keeps the current display metrics.
        configuration.locale = local;
        resources.updateConfiguration(configuration, null);
    }
}
