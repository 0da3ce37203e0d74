/*
 * Contract for an analytics reporter: initialise from InitConfig, bind an account, track events
 * and set profile values.
 */
package com.q1.sdk.abroad.manager;

import com.q1.sdk.abroad.report.InitConfig;

import java.util.Map;

public interface SDKThinkingReportManager {
    void init(InitConfig initConfig);

    void login(String accountId);

    void track(String eventName, Map<String, Object> properties);

    void profileSet(String key, Object value);
}
