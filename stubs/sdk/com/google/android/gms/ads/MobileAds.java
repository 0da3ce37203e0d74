/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): initialize completes at once, with no mediation adapters. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    private static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            initialized = true;
        }
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
                @Override
                public Map<String, AdapterStatus> getAdapterStatusMap() {
                    return Collections.emptyMap();
                }
            });
        }
    }

    // ---- observable state ----

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        initialized = false;
    }
}
