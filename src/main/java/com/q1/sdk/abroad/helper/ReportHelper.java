/*
 * Forwards login, event and user-profile reports to the SDK's ThinkingReportManager, looked up by
 * name from Q1Sdk on every call, and assembles the property maps those events carry. Each
 * getPropertiesMap overload fixes a set of key names for one kind of event.
 */
package com.q1.sdk.abroad.helper;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.SDKThinkingReportManager;

import java.util.Map;

public class ReportHelper {

    private static SDKThinkingReportManager getReportManager() {
        // The cast assumes the manager registered under this name is an SDKThinkingReportManager;
        // anything else throws ClassCastException.
        return (SDKThinkingReportManager) Q1Sdk.sharedInstance().getManager("ThinkingReportManager");
    }

    public static void login(String userId) {
        // Prefixes the account id, so user 42 is logged in as overseas_42.
        getReportManager().login("overseas_"+userId);
    }

    public static void track(String action, Map<String, Object> prop) {
        getReportManager().track(action, prop);
    }

    public static void track(String action, int code, String msg) {
        // Builds a map with keys message and code, e.g. code 0 and msg "ok" give {message=ok,
        // code=0}.
        Map<String, Object> prop = ParamsHelper.createParams()
                .put("message", msg)
                .put("code", code)
                .build();

        getReportManager().track(action, prop);
    }

    public static void track(String action) {
        getReportManager().track(action, null);
    }

    public static Map<String, Object> getPropertiesMap(String loginType, int type) {
        return ParamsHelper.createParams().put("msg", loginType).put("code", type).build();
    }

    public static Map<String, Object> getPropertiesMap(Object platform, String msg, int code) {
        return ParamsHelper.createParams().put("platform", platform).put("msg", msg).put("code", code).build();
    }

    public static Map<String, Object> getPropertiesMap(Object platform, String message, int code,String loginUserType) {
        return ParamsHelper.createParams()
                .put("form", platform)
                .put("message", message)
                .put("code", code)
                .put("loginUserType", loginUserType)
                .put("platform",loginUserType)
                .build();
    }

    public static Map<String, Object> getPropertiesMap(Object platform, String message) {
        return ParamsHelper.createParams().put("platform", platform).put("message", message).build();
    }


    public static void profileSet(String key, Object value) {
        getReportManager().profileSet(key,value);
    }

}
