/*
 * Requires that any event sent to BC (BC_START or BC_USER) is also sent to THINKING_SDK. A BC
 * request without THINKING_SDK throws a RuntimeException naming the action, and every other
 * request passes on unchanged.
 */
package com.q1.sdk.abroad.reportV2.interceptor.bc;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;

public class BCParameterInterceptor implements ReportInterceptor {

    // 上报事件 是上报 BC 就必须上报 SDK 的埋点数据
    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest originalRequest = chain.request();
        boolean isReportBc = false;                     // 是否上报 bc
        boolean isReportSDK = false;                    // 是否上报 SDK
        // Scans every target without stopping early, because both flags must be known.
        for (ReportTarget target : originalRequest.getReportTargets()) {    // 上报的目标平台
            if (target == ReportTarget.THINKING_SDK) {
                isReportSDK = true;
            }
            if (target == ReportTarget.BC_START || target == ReportTarget.BC_USER) {
                isReportBc = true;
            }
        }

        // Example: {BC_USER} throws, while {BC_USER, THINKING_SDK} and {THINKING_GAME} both
        // proceed.
        if (isReportBc && !isReportSDK) {
            throw new RuntimeException("上报BC必须上报SDK数数，事件：" + originalRequest.getAction());
        }
        return chain.proceed(originalRequest);
    }
}
