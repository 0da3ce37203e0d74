/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): initialize completes at once, with no mediation adapters
 * (or later, when a test holds it with holdNextInitialization and ends it with completeHeldInitialization). */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    private static boolean initialized;
    private static boolean holdNext;
    private static OnInitializationCompleteListener held;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        synchronized (MobileAds.class) {
            if (holdNext) {
                holdNext = false;
                held = listener;
                return;
            }
        }
        // Calls the listener on the calling thread before initialize returns; the SDK calls it
        // later, on the main thread.
        complete(listener);
    }

    private static void complete(OnInitializationCompleteListener listener) {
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

    // ---- test hooks and observable state ----

    /** The next initialize completes only when completeHeldInitialization is called. */
    public static synchronized void holdNextInitialization() {
        holdNext = true;
    }

    public static void completeHeldInitialization() {
        OnInitializationCompleteListener listener;
        synchronized (MobileAds.class) {
            listener = held;
            held = null;
        }
        complete(listener);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        initialized = false;
        holdNext = false;
        held = null;
    }
}
