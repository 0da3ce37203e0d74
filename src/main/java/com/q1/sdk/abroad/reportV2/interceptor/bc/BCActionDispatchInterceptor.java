/*
 * Builds a second ReportRequest from the incoming request's params, ext maps, action and targets.
 * When any target is BC_START or BC_USER, it hands that copy to BcReportEventCheck.checkEvent, and
 * then continues the chain with the original request rather than the copy.
 */
package com.q1.sdk.abroad.reportV2.interceptor.bc;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.sdk.abroad.reportV2.BcReportEventCheck;

public class BCActionDispatchInterceptor implements ReportInterceptor {

    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest originalRequest = chain.request();

        ReportRequest request = new ReportRequest.Builder()
                .params(originalRequest.getParamsMaps())
                .ext(originalRequest.getReportExtMaps())
                .action(originalRequest.getAction())
                .target(originalRequest.getReportTargets())
                .build();
        if (isBcReport(originalRequest)) {
            BcReportEventCheck.checkEvent(request);
        }

        // Only the check sees the copy; later interceptors receive the original request.
        return chain.proceed(originalRequest);
    }


    /**
     * Returns false for an empty target set.
     */
    private boolean isBcReport(ReportRequest request) {
        for (ReportTarget target : request.getReportTargets()) {   // 判断上报的目标平台(内容):遍历目标列表，并且 “是否存在” 存在BC目标平台, 存在即返回true
            if (target == ReportTarget.BC_START || target == ReportTarget.BC_USER) {
                return true;
            }
        }
        return false;
    }
}
