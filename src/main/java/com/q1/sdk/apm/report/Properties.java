/*
 * Builds the property map sent with reports by reading each wanted key from ReportDataManager. The
 * fixed base keys come first, in list order, and then any keys the remote config lists. Keys whose
 * value is missing or empty are skipped rather than sent.
 */
package com.q1.sdk.apm.report;

import com.q1.sdk.apm.config.GlobalConfig;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report properties, read from ReportDataManager. The public properties that go with every report are the base
 * properties given to Q1ApmSDK and FilePropertiesManager, plus the fields the remote config names in reportParams.
 */
public class Properties {
    static final List<String> BASE_KEYS = Arrays.asList(
            "q1sdkVer", "isOverSea", "uuid", "domain", "RADID", "RSID",
            "APPID", "PID", "OS", "OSVersion", "MOD", "VER", "packageName");

    /**
     * The stored value, or null when the key was never stored.
     */
    public static Object getParam(String key) {
        Object value = ReportDataManager.getInstance().getData(key);
        // A stored empty string reads the same as an absent key, so callers never see "".
        return "".equals(value) ? null : value;
    }

    /**
     * Every public property that has a value; no null keys or values.
     */
    public static Map<String, Object> getPublicProperties() {
        // LinkedHashMap keeps the base keys first in BASE_KEYS order; a reportParams key that
        // repeats a base key keeps its early position.
        Map<String, Object> properties = new LinkedHashMap<>();
        for (String key : BASE_KEYS) {
            putIfPresent(properties, key);
        }
        // Read on every call, so a config change takes effect at the next report.
        List<String> reportParams = GlobalConfig.getConfigBean().reportParams;
        if (reportParams != null) {
            for (String key : reportParams) {
                putIfPresent(properties, key);
            }
        }
        return properties;
    }

    private static void putIfPresent(Map<String, Object> properties, String key) {
        if (key == null) {
            return;
        }
        Object value = getParam(key);
        if (value != null) {
            properties.put(key, value);
        }
    }
}
