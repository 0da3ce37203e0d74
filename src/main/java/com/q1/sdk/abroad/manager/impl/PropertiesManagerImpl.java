/*
 * Reads settings once, at construction, from q1sdk.properties in the app's external cache
 * directory, and uses them to decide whether track logging is on.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.PropertiesManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesManagerImpl implements PropertiesManager {

    public static final String TAG = "PropertiesManagerImpl";

    private Properties mProperties;

    public PropertiesManagerImpl() {
        init();
    }

    @Override
    public void init() {
        mProperties = new Properties();
        Context context = Q1Sdk.sharedInstance().getApplication();
        try {
            File file = new File(context.getExternalCacheDir(), "q1sdk.properties");
            try (FileInputStream fis = new FileInputStream(file)) {
                mProperties.load(fis);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or no context, leaves an empty Properties, so
            // lookups fall back to their defaults.
            mProperties = new Properties();
        }
    }

    @Override
    public boolean enableTrackLog() {
        if (mProperties == null) {
            return false;
        }
        // Debug mode turns track logging on whatever the file says.
        if (Q1Sdk.sharedInstance().isDebug()) {
            return true;
        }
        String result = mProperties.getProperty("q1sdk_enable_track_log", "");
        if (TextUtils.isEmpty(result)) {
            return false;
        } else {
            // parseBoolean gives true only for "true" in any letter case; "1" or "yes" give false.
            return Boolean.parseBoolean(result);
        }
    }

    @Override
    public int getLogLevel() {
        // Fixed at 1; the file is not consulted.
        return 1;
    }

}
