/*
 * Copies certain SDK events to the game Thinking platform. When a request's only target is
 * THINKING_SDK and its action is in a fixed list, THINKING_GAME is added to the request's own
 * target set before the chain continues; all other requests pass unchanged.
 */
package com.q1.sdk.abroad.reportV2.interceptor.thinking;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;

import java.util.HashSet;

public class ThinkingReportInterceptor implements ReportInterceptor {
    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest originalRequest = chain.request();
        if (isSDKThinkingReportGame(originalRequest)) {  // 只上报SDK的事件，但是判断后要多上报一份给 游戏的平台
            // Changes the original request's target HashSet in place, so the send step sees two
            // targets.
            originalRequest.getReportTargets().add(ReportTarget.THINKING_GAME);
        }
        return chain.proceed(originalRequest);
    }

    // 判断是否为只上报SDK数数、且需同时上报给游戏的事件
    private boolean isSDKThinkingReportGame(ReportRequest request) {
        HashSet<ReportTarget> targetList = request.getReportTargets();
        // Example: {THINKING_SDK} with payBegin gains THINKING_GAME, while {THINKING_SDK, BC_USER}
        // with payBegin does not, because its size is 2. The action check runs only after both
        // target checks pass.
        return targetList.size() == 1 && targetList.contains(ReportTarget.THINKING_SDK) && isEventReportGame(request.getAction());
    }
 
    private boolean isEventReportGame(String action) {     // 需要同时上报给游戏平台的 SDK 事件
        // Matching is exact and case-sensitive, and any action not listed returns false.
        switch (action) {
            case "q1_sdk_init_suc":
            case "q1_sdk_init_fail":
            case "q1_get_setting_fail":
            case "q1_get_setting_suc":
            case "q1_login_called":
            case "q1_user_login_suc":
            case "registerSuc":
            case "q1_bing_called":
            case "q1_bind_suc":
            case "q1_user_login_fail":
            case "q1_bind_fail":
            case "payBegin":
            case "payOrderOk":
            case "payCancel":
            case "payError":
            case "payEnd":
            case "payCheckOk":
                return true;
            default:
                return false;
        }
    }
}
