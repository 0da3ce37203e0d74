/*
 * Sends analytics events and user data to ReportTarget.THINKING_SDK. track copies the given
 * properties and checks the event name against a table of core events. A matching event gets
 * eventCore set to 1 and an eventType of "login", "init" or "pay". The constructor fills that
 * table with built-in names, and updateCoreEvent can merge in more names from a JSON string stored
 * in SpUtils under "eventCore".
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;
import android.util.Log;

import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.manager.SDKThinkingReportManager;
import com.q1.sdk.abroad.report.InitConfig;
import com.q1.sdk.abroad.reportV2.ReportManager;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class ThinkingReportManager implements SDKThinkingReportManager {
    /**
     * Maps an event name to its category string; filled in the constructor and extended by
     * updateCoreEvent.
     */
    private Map<String, String> coreEvents;

    public static final String TAG = "ThinkingReportManager";

    public ThinkingReportManager() {
        addCoreEvent();
    }

    /**
     * Needs no setup; the constructor already builds the core-event table.
     */
    @Override
    public void init(InitConfig config) {
    }

    @Override
    public void login(String accountId) {
        ReportManager.getInstance().thinkingAttributesBuilder()
                .setLoginData(accountId)
                .addThinking(ReportTarget.THINKING_SDK)
                .login();
    }

    @Override
    public void track(String event, Map<String, Object> properties) {

        // Copies into a new map so the caller's map is not changed; null or empty properties give
        // an empty params map.
        Map<String, Object> params = new HashMap();
        if (properties != null && properties.size() > 0) {
            params.putAll(properties);
        }

        // For example, "q1_login_suc" gets eventCore 1 and eventType "login". A name missing from
        // the table, such as "sn_pay_init_suc" before any update, is sent with the caller's
        // properties only.
        if (containsEvents(event)) {
            params.put("eventCore", 1);
            String eventType = getEventTypeForKey(event);
            // A key present with a null or empty type still gets an eventType of "".
            params.put("eventType", TextUtils.isEmpty(eventType) ? "" : eventType);
        }

        ReportApi.action(event)
                .params(params)
                .target(ReportTarget.THINKING_SDK)
                .track();
    }

    @Override
    public void profileSet(String key, Object value) {
        ReportManager.getInstance().thinkingAttributesBuilder()
                .setUserSet(key, value)
                .addThinking(ReportTarget.THINKING_SDK)
                .userSet();
    }

    private boolean containsEvents(String event) {
        if (coreEvents == null) {
            return false;
        }
        return coreEvents.containsKey(event);
    }

    private String getEventTypeForKey(String event) {
        if (coreEvents == null) {
            return "";
        }
        return coreEvents.get(event);
    }

    /**
     * Adds to the built-in entries rather than replacing them; a stored name that is already
     * present overwrites its type. A missing or empty stored string leaves the table as it is. For
     * example, a stored {"sn_pay_init_suc":"pay"} adds that event to the pay category.
     */
    public void updateCoreEvent() {
        if (coreEvents == null) {
            coreEvents = new HashMap();
        }
        String eventCore = SpUtils.getString("eventCore");
        LogUtils.d("updateCoreEvent eventCore = " + eventCore);
        if (!TextUtils.isEmpty(eventCore)) {
            // The JSON is parsed as a raw HashMap, so it must be a flat object of event name to
            // type.
            Map<String, String> eventCoreMap = GsonUtils.toBean(eventCore, new HashMap().getClass());
            if (eventCoreMap != null && eventCoreMap.size() > 0) {
                coreEvents.putAll(eventCoreMap);
            }
        }
    }

    /**
     * Built-in core events, grouped by category: login and session events, SDK and billing-service
     * init events, and the pay flow from order request to final result.
     */
    private void addCoreEvent() {
        if (coreEvents == null) {
            coreEvents = new HashMap();
        }
        coreEvents.put("gl_login_called", "login");
        coreEvents.put("q1_logout_called", "login");
        coreEvents.put("q1_login_suc", "login");
        coreEvents.put("q1_login_fail", "login");
        coreEvents.put("auto_login_called", "login");
        coreEvents.put("guest_login_called", "login");
        coreEvents.put("request_refresh_session_suc", "login");
        coreEvents.put("request_refresh_session_fail", "login");

        coreEvents.put("q1_sdk_init_suc", "init");
        coreEvents.put("q1_sdk_init_fail", "init");

        coreEvents.put("gl_pay_init_suc", "init");
        coreEvents.put("gl_pay_init_fail", "init");

        coreEvents.put("gl_service_connect_suc", "init");
        coreEvents.put("gl_service_connect_broken", "init");
        coreEvents.put("gl_service_connect_fail", "init");

        coreEvents.put("gl_pay_called", "pay");
        coreEvents.put("gl_launch_billing_flow", "pay");
        coreEvents.put("gl_purchase_consume_suc", "pay");
        coreEvents.put("gl_purchase_consume_fail", "pay");
        coreEvents.put("gl_pending_transaction_inapp", "pay");
        coreEvents.put("gl_purchase_subs_suc", "pay");
        coreEvents.put("gl_purchase_subs_fail", "pay");
        coreEvents.put("q1_request_platform_order_suc", "pay");
        coreEvents.put("q1_request_platform_order_fail", "pay");
        coreEvents.put("q1_request_order_confirm_suc", "pay");
        coreEvents.put("q1_request_order_confirm_fail", "pay");
        coreEvents.put("q1_request_order_confirm_finish", "pay");
        coreEvents.put("q1_request_order_confirm_exception", "pay");
        coreEvents.put("q1_dispatch_google_pay_response_code", "pay");

        coreEvents.put("q1_pay_begin", "pay");
        coreEvents.put("q1_pay_suc", "pay");
        coreEvents.put("q1_pay_cancel", "pay");
        coreEvents.put("q1_pay_fail", "pay");

        Log.d("Q1SDK", "addCoreEvent coreEvents = " + GsonUtils.toJson(coreEvents));

    }
}
