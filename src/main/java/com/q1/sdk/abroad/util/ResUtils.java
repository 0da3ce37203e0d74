/*
 * Resolves strings through the SDK's stored context; the lookup by name falls back to the name
 * itself, so callers always get displayable text.
 */
package com.q1.sdk.abroad.util;

import android.content.Context;

import com.q1.sdk.abroad.core.Q1Sdk;

/**
 * String resources of the app, by id or by name.
 */
public class ResUtils {

    public static String getString(int resId) {
        return Q1Sdk.sharedInstance().getContext().getString(resId);
    }

    /**
     * The string named name, or name itself when the app has no such string.
     */
    public static String getStringValue(String name) {
        Context context = Q1Sdk.sharedInstance().getContext();
        // getIdentifier returns 0 when the app package has no string of that name.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId == 0 ? name : context.getString(resId);
    }
}
