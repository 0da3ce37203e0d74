/*
 * Sends each report to the strategy configured for each of its targets. It reads the strategy set
 * from ReportRepository on every request, looks up one strategy per target, and folds the answers
 * into one. Every target is always tried, even after one has failed.
 */
package com.q1.common.reporter.interceptor;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.HashSet;

/**
 * Last link: hands the request to the configured strategy of each of its targets. The answer is success
 * when every target succeeded, else the first failure.
 */
public class StrategiesInterceptor implements ReportInterceptor {

    /**
     * Code used for a target that has no configured strategy.
     */
    public static final int CODE_NO_STRATEGY = -2;

    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest request = chain.request();
        // The set is read per request, so a config replaced between reports applies to the next
        // one.
        HashSet<ReportStrategy> strategies = ReportRepository.getInstance().getConfig().getReportStrategies();
        ReportResponse failure = null;
        // Copying into a HashSet sends each target once even if it was added twice. Iteration
        // order, and so which failure counts as first, follows the set, not the order the targets
        // were added.
        for (ReportTarget target : new HashSet<>(request.getReportTargets())) {
            ReportStrategy strategy = find(strategies, target);
            ReportResponse response = strategy == null
                    ? new ReportResponse(request, CODE_NO_STRATEGY, "no strategy for " + target.name())
                    : strategy.report(request);
            // With targets BC_USER and THINKING_SDK but no THINKING_SDK strategy, BC_USER is still
            // sent and the result has code -2.
            if (response.getCode() != 0 && failure == null) {
                failure = response;
            }
        }
        return failure != null ? failure : new ReportResponse(request, 0, "ok");
    }

    /**
     * Returns the first strategy in set order whose target matches, or null when none match or the
     * set is null.
     */
    private ReportStrategy find(HashSet<ReportStrategy> strategies, ReportTarget target) {
        if (strategies != null) {
            for (ReportStrategy strategy : strategies) {
                if (strategy.getReportTarget() == target) {
                    return strategy;
                }
            }
        }
        return null;
    }
}
