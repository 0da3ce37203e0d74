/*
 * Logs the outcome of a report call when the caller passes no callback of its own. Success goes to
 * the info log with the response text, and failure goes to the error log with the exception
 * message. Both lines name the request's targets and its action.
 */
package com.q1.common.reporter.callback;

import android.text.TextUtils;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.util.CommLogUtils;

import java.util.HashSet;

public class DefaultReportCallback implements ReportCallback {

    @Override
    public void onSuccess(ReportCall call, ReportResponse response) {
        String action = response.getRequest().getAction();
        CommLogUtils.i("上报目标, [ " + getTargets(call) + " ] ，默认上报回调, [ " + (TextUtils.isEmpty(action) ? "null" : action) + " ] 提交成功, result = " + response.toString());
    }

    @Override
    public void onFailed(ReportCall call, RuntimeException e) {
        String action = call.getRequest().getAction();
        CommLogUtils.e("上报目标, [ " + getTargets(call) + " ] ，默认上报回调, [ " + (TextUtils.isEmpty(action) ? "null" : action) + " ] 提交失败, result = " + e.getMessage());
    }

    private String getTargets(ReportCall call) {
        HashSet<ReportTarget> reportTargets = call.getRequest().getReportTargets();
        StringBuilder sb = new StringBuilder();
        // Each target's enum name is followed by a comma, the last one included, and the order
        // follows the HashSet's iteration.
        for (ReportTarget target : reportTargets) {
            sb.append(target.name());
            sb.append(",");
        }
        return sb.toString();
    }
}
