/*
 * Collects user-profile changes, super properties and a login id into maps and a field, then
 * forwards them to a ThinkingStrategy when the matching action method is called. addThinking must
 * run first: it looks the strategy up among ReportRepository's configured strategies. Until it
 * finds one, every action method does nothing and the two getters return an empty string. The maps
 * are never cleared, so calling an action method twice sends the collected entries again, and a
 * setter given an existing name replaces that name's value.
 */
package com.q1.sdk.abroad.reportV2.attributes;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.strategy.ReportStrategy;
import com.q1.sdk.abroad.reportV2.strategy.thinking.ThinkingStrategy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAttributesBuilder {

    /**
     * Amounts to add to numeric profile properties, keyed by property name; only userAdd forwards
     * them.
     */
    private final Map<String, Number> userAddMap = new HashMap<>();
    private final Map<String, Object> userSet = new HashMap<>();
    private final Map<String, Object> userSetOnce = new HashMap<>();
    private final Map<String, Object> setSuperProperties = new HashMap<>();
    /**
     * Passed as is to the strategy's login by login(); it stays empty unless setLoginData is
     * called.
     */
    private String loginData = "";

    private ThinkingStrategy thinkingStrategy;

    public ThinkingAttributesBuilder setUserAdd(String name, Number val) {
        userAddMap.put(name, val);
        return this;
    }

    public ThinkingAttributesBuilder setUserSet(String name, Object val) {
        userSet.put(name, val);
        return this;
    }

    /**
     * The JSON object's top-level keys are merged into the same map that setUserSet fills,
     * overwriting entries with matching names.
     */
    public ThinkingAttributesBuilder setUserSetJson(String jsonStr) {
        jsonPutMap(jsonStr, userSet);
        return this;
    }

    public ThinkingAttributesBuilder setUserSetOnce(String name, Object val) {
        userSetOnce.put(name, val);
        return this;
    }

    public ThinkingAttributesBuilder setUserSetOnceJson(String jsonStr) {
        jsonPutMap(jsonStr, userSetOnce);
        return this;
    }

    public ThinkingAttributesBuilder setSetSuperProperties(String name, Object val) {
        setSuperProperties.put(name, val);
        return this;
    }

    public ThinkingAttributesBuilder setSetSuperPropertiesJson(String jsonStr) {
        jsonPutMap(jsonStr, setSuperProperties);
        return this;
    }

    public ThinkingAttributesBuilder setLoginData(String loginData) {
        this.loginData = loginData;
        return this;
    }

    public ThinkingAttributesBuilder addThinking(ReportTarget target) {
        this.thinkingStrategy = findThinkingStrategy(target);
        return this;
    }

    /**
     * Parsing finishes before any put, so malformed JSON only prints the stack trace and leaves
     * the container unchanged; nested objects and arrays are stored as JSON values, not flattened
     * into separate keys.
     */
    private void jsonPutMap(String jsonStr, Map<String, Object> container) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                container.put(key, json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ThinkingAttributesBuilder userAdd() {
        if (thinkingStrategy != null) {
            for (String key : userAddMap.keySet()) {
                Number num = userAddMap.get(key);
                // longValue drops the fraction, so an increment of 2.7 is sent as 2.
                thinkingStrategy.profileIncrement(key, num.longValue());
            }
        }
        return this;
    }

    public ThinkingAttributesBuilder userSet() {
        if (thinkingStrategy != null) {
            // Sends all collected entries as one JSON object in a single call, not one call per
            // key.
            thinkingStrategy.profileSet(new JSONObject(userSet));
        }
        return this;
    }

    public ThinkingAttributesBuilder userSetOnce() {
        if (thinkingStrategy != null) {
            thinkingStrategy.profileSetOnce(new JSONObject(userSetOnce));
        }
        return this;
    }

    public ThinkingAttributesBuilder setSuperProperties() {
        if (thinkingStrategy != null) {
            thinkingStrategy.registerSuperProperties(new JSONObject(setSuperProperties));
        }
        return this;
    }

    public ThinkingAttributesBuilder clearSuperProperties() {
        if (thinkingStrategy != null) {
            thinkingStrategy.clearSuperProperties();
        }
        return this;
    }

    public ThinkingAttributesBuilder login() {
        if (thinkingStrategy != null) {
            thinkingStrategy.login(loginData);
        }
        return this;
    }

    public ThinkingAttributesBuilder logout() {
        if (thinkingStrategy != null) {
            thinkingStrategy.logout();
        }
        return this;
    }

    public String getThinkingDistinctId() {
        return thinkingStrategy == null ? "" : thinkingStrategy.getDistinctId();
    }

    public String getThinkingPresetProperties() {
        return thinkingStrategy == null ? "" : thinkingStrategy.getPresetProperties();
    }

    private ThinkingStrategy findThinkingStrategy(ReportTarget target) {
        for (ReportStrategy strategy : ReportRepository.getInstance().getConfig().getReportStrategies()) {
            // Targets are compared by reference. The first strategy that matches the target and is
            // a ThinkingStrategy is returned, and null is returned when none qualifies.
            if (strategy.getReportTarget() == target && strategy instanceof ThinkingStrategy) {
                return (ThinkingStrategy) strategy;
            }
        }
        return null;
    }

}
