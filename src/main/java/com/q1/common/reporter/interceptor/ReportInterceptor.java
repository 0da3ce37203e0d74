/*
 * Defines links of the report chain and the chain they see.
 */
package com.q1.common.reporter.interceptor;

import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;

import java.util.HashSet;

/**
 * One link of the report chain: it may change the request and proceeds, or answers itself.
 */
public interface ReportInterceptor {

    /**
     * A link can return its own response without calling proceed, which ends the chain there.
     */
    ReportResponse intercept(Chain chain) throws RuntimeException;

    interface Chain {

        ReportRequest request();

        boolean isUsingBlack();

        boolean isUsingWhite();

        /**
         * Read only when isUsingBlack is true.
         */
        HashSet<String> blackList();

        HashSet<String> whiteList();

        /**
         * Passes the request, changed or not, to the next link and returns its answer.
         */
        ReportResponse proceed(ReportRequest request);
    }
}
