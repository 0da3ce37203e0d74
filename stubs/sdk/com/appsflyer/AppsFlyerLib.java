/* Stand-in for the AppsFlyer Android SDK 6.x (com.appsflyer): keeps the key it starts with and the events it logs.
 * The UID is derived from the package name and dev key; a test delivers conversion data with fireConversionData. */
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    /** Error code the stand-in answers when start or logEvent comes without a dev key. */
    private static final int ERROR_NO_DEV_KEY = 41;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean debugLog;
    private boolean started;
    private AppsFlyerConversionListener conversionListener;
    private final List<LoggedEvent> loggedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the flag for isDebugLog; unlike AppsFlyer, it turns on no SDK logging.
     */
    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Sends nothing. It only marks the instance started and answers the listener at once, whereas
     * AppsFlyer answers only after its launch request to its servers returns.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        synchronized (this) {
            if (!TextUtils.isEmpty(devKey)) this.devKey = devKey;
            started = !TextUtils.isEmpty(this.devKey);
        }
        if (listener == null) return;
        if (started) listener.onSuccess();
        else listener.onError(ERROR_NO_DEV_KEY, "No dev key");
    }

    /**
     * Events are kept for getLoggedEvents and never sent, as AppsFlyer would send them. With no
     * dev key, the event is dropped and the listener gets onError.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        boolean hasKey;
        synchronized (this) {
            hasKey = !TextUtils.isEmpty(devKey);
            if (hasKey) loggedEvents.add(new LoggedEvent(eventName, eventValues));
        }
        if (listener == null) return;
        if (hasKey) listener.onSuccess();
        else listener.onError(ERROR_NO_DEV_KEY, "No dev key");
    }

    /** Stable per app and dev key: "<epoch-like number>-<number>" as AppsFlyer UIDs look. */
    public synchronized String getAppsFlyerUID(Context context) {
        String pkg = context == null ? "" : context.getPackageName();
        UUID uuid = UUID.nameUUIDFromBytes((pkg + ":" + devKey).getBytes(StandardCharsets.UTF_8));
        return Math.abs(uuid.getMostSignificantBits() % 10000000000000L) + "-"
                + Math.abs(uuid.getLeastSignificantBits() % 1000000000000000000L);
    }

    // ---- test hooks and observable state ----

    /** Hands conversion data to the listener given to init, as the AppsFlyer backend would. */
    public static void fireConversionData(Map<String, Object> conversionData) {
        AppsFlyerConversionListener listener;
        synchronized (INSTANCE) {
            listener = INSTANCE.conversionListener;
        }
        if (listener != null) listener.onConversionDataSuccess(conversionData);
    }

    public synchronized String getDevKey() {
        return devKey;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isDebugLog() {
        return debugLog;
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.devKey = null;
            INSTANCE.debugLog = false;
            INSTANCE.started = false;
            INSTANCE.conversionListener = null;
            INSTANCE.loggedEvents.clear();
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }
}
