/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): looks up an app string resource by its name. */
package com.tanwan.mobile.utils;

import android.content.Context;

public class ImageUtils {

    /** The value of the string resource named {@code key}, or "" when the app has none. */
    public static String getStringKeyForValue(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
