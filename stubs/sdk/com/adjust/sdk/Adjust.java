/* Stand-in for the Adjust Android SDK 4.x (com.adjust.sdk): keeps what it is handed so a test can read it.
 * trackEvent keeps the event and reports success to the config's listener; a test fires attribution with fireAttribution. */
package com.adjust.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {

    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static boolean resumed;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        // This stub only sets a flag; in the Adjust SDK, onResume and onPause also start and end
        // sessions, which drive the session tracking callbacks.
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    /** Kept only after onCreate with an app token, as the SDK tracks nothing before it starts. */
    public static void trackEvent(AdjustEvent event) {
        OnEventTrackingSucceededListener succeeded;
        OnEventTrackingFailedListener failed;
        synchronized (Adjust.class) {
            if (config == null || TextUtils.isEmpty(config.appToken) || event == null) return;
            trackedEvents.add(event);
            succeeded = config.onEventTrackingSucceededListener;
            failed = config.onEventTrackingFailedListener;
        }
        // Listeners run at once on the caller's thread here; the Adjust SDK calls them on the main
        // thread after its backend answers.
        if (TextUtils.isEmpty(event.getEventToken())) {
            if (failed != null) {
                AdjustEventFailure failure = new AdjustEventFailure();
                failure.eventToken = event.getEventToken();
                failure.message = "Missing event token";
                failed.onFinishedEventTrackingFailed(failure);
            }
        } else if (succeeded != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.getEventToken();
            success.message = "Event tracked";
            succeeded.onFinishedEventTrackingSucceeded(success);
        }
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        // This stub only records the parameter; the Adjust SDK adds session callback parameters to
        // every later event and session package it sends.
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        sessionCallbackParameters.remove(key);
    }

    /** Null until an attribution arrives (see fireAttribution). */
    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    // ---- test hooks and observable state ----

    /** Delivers an attribution as the Adjust backend would: stored, then handed to the config's listener. */
    public static void fireAttribution(AdjustAttribution newAttribution) {
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            attribution = newAttribution;
            listener = config == null ? null : config.onAttributionChangedListener;
        }
        if (listener != null) listener.onAttributionChanged(newAttribution);
    }

    /** The config given to onCreate, or null. */
    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    public static synchronized Map<String, String> getSessionCallbackParameters() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sessionCallbackParameters));
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized void reset() {
        config = null;
        attribution = null;
        resumed = false;
        trackedEvents.clear();
        sessionCallbackParameters.clear();
    }
}
