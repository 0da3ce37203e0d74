/* Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android), a small working replacement: one instance per
 * app id keeps, in memory, the events it tracked (name, merged properties, distinct id, account id), the user profile
 * (user_set / user_setOnce / user_add / user_append / user_unset), the super properties and the ids. Nothing is sent;
 * a test reads the state through getTrackedEvents(), getUserProperties(), getSuperProperties(), getAccountId(). */
package cn.thinkingdata.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalyticsSDK";

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new LinkedHashMap<>();

    private final TDConfig config;
    private final String deviceId;
    private String accountId;
    private DynamicSuperPropertiesTracker dynamicSuperPropertiesTracker;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        Context context = config.context;
        String pkg = context == null ? "" : context.getPackageName();
        this.deviceId = UUID.nameUUIDFromBytes(("td:" + pkg).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    /** One instance per app id: a second call with the same id answers the first instance. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = instances.get(config.getAppId());
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            instances.put(config.getAppId(), instance);
        }
        return instance;
    }

    // ---- events ----

    public void track(String eventName) {
        track(eventName, null);
    }

    /** Properties are the super properties, then the dynamic ones, then the event's own (later ones win). */
    public void track(String eventName, JSONObject properties) {
        if (TextUtils.isEmpty(eventName)) {
            Log.w(TAG, "track: empty event name, event dropped");
            return;
        }
        DynamicSuperPropertiesTracker tracker;
        synchronized (this) {
            tracker = dynamicSuperPropertiesTracker;
        }
        JSONObject dynamic = tracker == null ? null : tracker.getDynamicSuperProperties();
        synchronized (this) {
            // Only these three sources are merged here; events from the ThinkingData SDK also
            // carry preset properties such as #device_id and #os.
            JSONObject merged = new JSONObject();
            putAll(merged, superProperties);
            putAll(merged, dynamic);
            putAll(merged, properties);
            trackedEvents.add(new TrackedEvent(eventName, merged, getDistinctId(), accountId));
        }
    }

    /** Events are kept in memory; there is nothing to send. */
    public void flush() {
    }

    // ---- user profile ----

    public synchronized void user_set(JSONObject properties) {
        putAll(userProperties, properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        if (properties == null) return;
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) put(userProperties, key, properties.opt(key));
        }
    }

    public synchronized void user_add(String propertyName, Number propertyValue) {
        if (propertyName == null || propertyValue == null) return;
        Object old = userProperties.opt(propertyName);
        Number sum = propertyValue;
        if (old instanceof Number) {
            Number o = (Number) old;
            if (isIntegral(o) && isIntegral(propertyValue)) {
                sum = o.longValue() + propertyValue.longValue();
            } else {
                sum = o.doubleValue() + propertyValue.doubleValue();
            }
        }
        put(userProperties, propertyName, sum);
    }

    /** Each value is a JSONArray whose items are appended to the property's list. */
    public synchronized void user_append(JSONObject properties) {
        if (properties == null) return;
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray items = properties.optJSONArray(key);
            if (items == null) continue;
            JSONArray list = userProperties.optJSONArray(key);
            if (list == null) list = new JSONArray();
            for (int i = 0; i < items.length(); i++) list.put(items.opt(i));
            put(userProperties, key, list);
        }
    }

    public synchronized void user_unset(String... propertyNames) {
        if (propertyNames == null) return;
        for (String name : propertyNames) userProperties.remove(name);
    }

    // ---- super properties ----

    public synchronized void setSuperProperties(JSONObject properties) {
        putAll(superProperties, properties);
    }

    public synchronized void unsetSuperProperty(String propertyName) {
        superProperties.remove(propertyName);
    }

    public synchronized void clearSuperProperties() {
        Iterator<String> keys = superProperties.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) names.add(keys.next());
        for (String name : names) superProperties.remove(name);
    }

    public synchronized JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        putAll(copy, superProperties);
        return copy;
    }

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicSuperPropertiesTracker = tracker;
    }

    // ---- ids ----

    /** An empty account id is ignored. */
    public synchronized void login(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            Log.w(TAG, "login: empty account id ignored");
            return;
        }
        this.accountId = accountId;
    }

    public synchronized void logout() {
        accountId = null;
    }

    /** The device id, derived from the app's package name. */
    public String getDistinctId() {
        // In this stub the distinct id is always the device id; in the ThinkingData SDK it is a
        // separate visitor id that identify can change.
        return deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TDPresetProperties getPresetProperties() {
        Context context = config.context;
        return new TDPresetProperties(context == null ? "" : context.getPackageName(), deviceId);
    }

    // ---- observable state (tests) ----

    /** The account id given to login, or null (never logged in, or logged out). */
    public synchronized String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return config.getAppId();
    }

    public String getServerUrl() {
        return config.getServerUrl();
    }

    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** A copy of the user profile as the user_* calls left it. */
    public synchronized JSONObject getUserProperties() {
        JSONObject copy = new JSONObject();
        putAll(copy, userProperties);
        return copy;
    }

    /** Forgets every instance and config. */
    public static synchronized void reset() {
        instances.clear();
        TDConfig.clearConfigs();
    }

    public static final class TrackedEvent {
        public final String eventName;
        public final JSONObject properties;
        public final String distinctId;
        /** Null when no account was logged in. */
        public final String accountId;

        TrackedEvent(String eventName, JSONObject properties, String distinctId, String accountId) {
            this.eventName = eventName;
            this.properties = properties;
            this.distinctId = distinctId;
            this.accountId = accountId;
        }

        @Override
        public String toString() {
            return eventName + " " + properties;
        }
    }

    // ---- helpers ----

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) return;
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "property " + key + " dropped: " + e.getMessage());
        }
    }
}
