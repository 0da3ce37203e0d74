/*
 * Refuses invalid reports before any strategy sees them.
 */
package com.q1.common.reporter.interceptor;

import android.text.TextUtils;

import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;

/**
 * First link: refuses a request with no action or no target, an action on the black list, or, with the
 * white list in use, one not on it.
 */
public class ValidityCheckInterceptor implements ReportInterceptor {

    /**
     * Every refusal here uses code -1 and never reaches a strategy.
     */
    public static final int CODE_INVALID = -1;

    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest request = chain.request();
        String action = request.getAction();
        // A null action is refused just like an empty one.
        if (TextUtils.isEmpty(action)) {
            return new ReportResponse(request, CODE_INVALID, "report refused: action is empty");
        }
        if (request.getReportTargets() == null || request.getReportTargets().isEmpty()) {
            return new ReportResponse(request, CODE_INVALID, "report refused: no target for " + action);
        }
        // The black list is checked first, so an action on both lists is refused as black-listed.
        if (chain.isUsingBlack() && chain.blackList().contains(action)) {
            return new ReportResponse(request, CODE_INVALID, "report refused: " + action + " is on the black list");
        }
        // When the white list is in use but empty, every action is refused.
        if (chain.isUsingWhite() && !chain.whiteList().contains(action)) {
            return new ReportResponse(request, CODE_INVALID, "report refused: " + action + " is not on the white list");
        }
        return chain.proceed(request);
    }
}
