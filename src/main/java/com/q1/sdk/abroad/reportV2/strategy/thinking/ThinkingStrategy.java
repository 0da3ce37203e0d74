/*
 * Adapts one ThinkingAnalyticsSDK instance both to the report pipeline and to the ThinkingFun
 * profile API. The constructor opens the instance for the config's project and registers a tracker
 * that asks the subclass for its dynamic properties. report turns each ReportRequest into a track
 * call. Every profile and super-property method converts its argument to a JSONObject and forwards
 * it. Subclasses choose only the target and the dynamic properties.
 */
package com.q1.sdk.abroad.reportV2.strategy.thinking;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.strategy.ReportStrategy;
import com.q1.sdk.abroad.report.InitConfig;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the events of one Thinking target to one ThinkingAnalyticsSDK instance (the project of InitConfig's
 * appId and serverUrl), whose dynamic super properties are getDynamicProperties(); the profile and
 * super-property calls go to the same instance.
 */
public abstract class ThinkingStrategy implements ReportStrategy, ThinkingFun {

    private final ThinkingAnalyticsSDK mThinking;

    public ThinkingStrategy(Context context, InitConfig config) {
        // sharedInstance is called with config.appId and config.serverUrl exactly as given;
        // ReportManager feeds the game's values from meta-data.
        mThinking = ThinkingAnalyticsSDK.sharedInstance(context, config.appId, config.serverUrl);
        mThinking.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // Called back by the SDK after construction, so the subclass's state is read at
                // that time rather than fixed here.
                return getDynamicProperties();
            }
        });
    }

    public abstract JSONObject getDynamicProperties();

    @Override
    public abstract ReportTarget getReportTarget();

    /**
     * Tracks the action with the request's params and, under their own keys, its ext values.
     */
    @Override
    public ReportResponse report(ReportRequest request) {
        JSONObject properties = new JSONObject();
        // Ext entries go in first and params second, so a param overwrites an ext value with the
        // same key; e.g. when both carry level, the param's level is sent.
        try {
            for (Map.Entry<String, Object> entry : request.getReportExtMaps().entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Object> entry : request.getParamsMaps().entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // One bad value ends both loops, so entries not yet copied are missing, but the event
            // is still tracked with whatever was put.
            LogUtils.w("ThinkingStrategy", "property dropped: " + e.getMessage());
        }
        mThinking.track(request.getAction(), properties);
        // Always returns code 0 and "ok", whether or not properties were dropped; the SDK's own
        // failures are not seen here.
        return new ReportResponse(request, 0, "ok");
    }

    @Override
    public void clearSuperProperties() {
        mThinking.clearSuperProperties();
    }

    @Override
    public String getDistinctId() {
        return mThinking.getDistinctId();
    }

    @Override
    public String getPresetProperties() {
        // Returns only the event preset properties, as their JSON text.
        return mThinking.getPresetProperties().toEventPresetProperties().toString();
    }

    @Override
    public JSONObject getSuperProperties() {
        return mThinking.getSuperProperties();
    }

    @Override
    public String getThinkingDeviceId() {
        return mThinking.getDeviceId();
    }

    @Override
    public void login(String accountId) {
        mThinking.login(accountId);
    }

    @Override
    public void logout() {
        mThinking.logout();
    }

    /**
     * Appends content (one value, or each item of a JSONArray) to the list property key.
     */
    @Override
    public void profileAppend(String key, Object content) {
        // E.g. content "a" sends {key: ["a"]}, while a JSONArray ["a","b"] is sent as the list
        // itself, not nested.
        JSONArray items = content instanceof JSONArray ? (JSONArray) content : new JSONArray().put(content);
        mThinking.user_append(json(key, items));
    }

    @Override
    public void profileIncrement(String key, long value) {
        mThinking.user_add(key, value);
    }

    @Override
    public void profileSet(String propertiesJson) {
        // The String forms go through json(text), so malformed JSON sends an empty object instead
        // of failing the call.
        mThinking.user_set(json(propertiesJson));
    }

    @Override
    public void profileSet(String key, Object value) {
        // The key and value forms build a one-entry object; a value that JSONObject rejects, such
        // as NaN, leaves it empty.
        mThinking.user_set(json(key, value));
    }

    @Override
    public void profileSet(Map<String, Object> properties) {
        // The Map forms are wrapped in a new JSONObject without going through the json helpers.
        mThinking.user_set(new JSONObject(properties));
    }

    @Override
    public void profileSet(JSONObject properties) {
        mThinking.user_set(properties);
    }

    @Override
    public void profileSetOnce(String propertiesJson) {
        mThinking.user_setOnce(json(propertiesJson));
    }

    @Override
    public void profileSetOnce(String key, Object value) {
        mThinking.user_setOnce(json(key, value));
    }

    @Override
    public void profileSetOnce(Map<String, Object> properties) {
        mThinking.user_setOnce(new JSONObject(properties));
    }

    @Override
    public void profileSetOnce(JSONObject properties) {
        mThinking.user_setOnce(properties);
    }

    @Override
    public void registerSuperProperties(String superPropertiesJson) {
        mThinking.setSuperProperties(json(superPropertiesJson));
    }

    @Override
    public void registerSuperProperties(String key, Object value) {
        mThinking.setSuperProperties(json(key, value));
    }

    @Override
    public void registerSuperProperties(Map<String, Object> superProperties) {
        mThinking.setSuperProperties(new JSONObject(superProperties));
    }

    @Override
    public void registerSuperProperties(JSONObject superProperties) {
        mThinking.setSuperProperties(superProperties);
    }

    @Override
    public void unsetSuperProperty(String key) {
        mThinking.unsetSuperProperty(key);
    }

    /**
     * A JSON object text as a JSONObject; bad JSON is logged and gives an empty one.
     */
    private static JSONObject json(String jsonText) {
        try {
            return new JSONObject(jsonText);
        } catch (JSONException e) {
            LogUtils.w("ThinkingStrategy", "not a JSON object: " + jsonText);
            return new JSONObject();
        }
    }

    /**
     * Puts one key; on JSONException the object comes back empty, and the caller still forwards
     * it.
     */
    private static JSONObject json(String key, Object value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            LogUtils.w("ThinkingStrategy", "property " + key + " dropped: " + e.getMessage());
        }
        return object;
    }
}
