/*
 * Binds the BC_USER target to the URL that Router builds for Cmd.LOG_LOGIN; everything else about
 * sending comes from BCCommonStrategy.
 */
package com.q1.sdk.abroad.reportV2.strategy.bc;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.strategy.BCCommonStrategy;
import com.q1.sdk.abroad.http.Router;

// bc回传 埋点
public class BCUserReportStrategy extends BCCommonStrategy {

    @Override
    public ReportTarget getReportTarget() {
        return ReportTarget.BC_USER;
    }

    @Override
    public String getUrl() {
        return Router.makeUrl(Router.Cmd.LOG_LOGIN);
    }
}
