/*
 * Binds the BC_START target to the URL that Router builds for Cmd.LOG_START; everything else about
 * sending comes from BCCommonStrategy.
 */
package com.q1.sdk.abroad.reportV2.strategy.bc;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.strategy.BCCommonStrategy;
import com.q1.sdk.abroad.http.Router;

// bc起量 埋点
public class BCStartReportStrategy extends BCCommonStrategy {

    @Override
    public ReportTarget getReportTarget() {
        return ReportTarget.BC_START;
    }

    @Override
    public String getUrl() {
        return Router.makeUrl(Router.Cmd.LOG_START);
    }
}
