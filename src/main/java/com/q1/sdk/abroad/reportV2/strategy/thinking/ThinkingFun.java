/*
 * Declares operations on a Thinking reporting instance: account login and logout, distinct and
 * device id lookups, and preset and super property reads. It also covers user profile updates
 * (set, set once, append, increment) and super property register, unset and clear. profileSet,
 * profileSetOnce and registerSuperProperties each accept a JSON string, a single key and value, a
 * Map or a JSONObject.
 */
package com.q1.sdk.abroad.reportV2.strategy.thinking;

import java.util.Map;

import org.json.JSONObject;

public interface ThinkingFun {
    void clearSuperProperties();
    String getDistinctId();
    String getPresetProperties();
    JSONObject getSuperProperties();
    String getThinkingDeviceId();
    void login(String accountId);
    void logout();
    void profileAppend(String key, Object content);
    void profileIncrement(String key, long value);
    void profileSet(String propertiesJson);
    void profileSet(String key, Object value);
    void profileSet(Map<String, Object> properties);
    void profileSet(JSONObject properties);
    void profileSetOnce(String propertiesJson);
    void profileSetOnce(String key, Object value);
    void profileSetOnce(Map<String, Object> properties);
    void profileSetOnce(JSONObject properties);
    void registerSuperProperties(String superPropertiesJson);
    void registerSuperProperties(String key, Object value);
    void registerSuperProperties(Map<String, Object> superProperties);
    void registerSuperProperties(JSONObject superProperties);
    void unsetSuperProperty(String key);
}
