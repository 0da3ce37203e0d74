/*
 * Looks up a string resource in a chosen locale without changing the locale the app is using. It
 * fetches the package's resources and copies their configuration with the requested locale set.
 * The resource id is then resolved against resources created for that configuration. Any failure
 * along the way yields ERROR_LABEL instead of an exception.
 */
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

    public static String getStringByLocale(Context context, int resId, String language, String country) {
        PackageManager manager = context.getApplicationContext().getPackageManager();

        // The lookup uses a copy of the package's resources in the locale; the resources the
        // package manager returns (the app's own) keep theirs.
        Resources resources = getApplicationResource(context, manager, context.getPackageName(),
                new Locale(language, country));

        // resources is null only when getResourcesForApplication threw NameNotFoundException.
        if (resources == null) {
            return ERROR_LABEL;
        }

        try {
            // getString throws Resources.NotFoundException for an id that does not exist; the
            // catch turns it into ERROR_LABEL.
            return resources.getString(resId);
        } catch (Exception e) {
        }
        return ERROR_LABEL;
    }

    /**
     * Always uses zh and CN, with the context taken from the Q1Sdk singleton.
     */
    public static String getStringToZN(int resId) {
        return getStringByLocale(Q1Sdk.sharedInstance().getContext(), resId, DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
    }

    private static Resources getApplicationResource(Context context, PackageManager manager, String pkgName, Locale locale) {
        Resources resources = null;
        try {
            resources = manager.getResourcesForApplication(pkgName);
            // If createPackageContext throws, resources keeps the value from the line above. The
            // lookup then uses the current locale instead of failing.
            resources = updateResource(context.createPackageContext(pkgName, 0), resources, locale);

        } catch (PackageManager.NameNotFoundException e) {
        }
        return resources;
    }

    private static Resources updateResource(Context context, Resources resources, Locale locale){

        Configuration configuration = new Configuration(resources.getConfiguration());
        // Overwrites the locale on a copy of the configuration and returns resources made for it.
        configuration.locale = locale;
        return context.createConfigurationContext(configuration).getResources();
    }
}
