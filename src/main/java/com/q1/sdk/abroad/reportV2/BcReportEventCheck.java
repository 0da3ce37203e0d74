/*
 * Logs each BC report request for inspection and changes nothing in it.
 */
package com.q1.sdk.abroad.reportV2;

import android.text.TextUtils;

import com.q1.common.reporter.entity.ReportRequest;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

/**
 * Looks at each BC event before it is sent: logs it, and warns of one without an action.
 */
public class BcReportEventCheck {

    private static final String TAG = "BC事件检查";

    public static void checkEvent(ReportRequest request) {
        // For a null or empty action, only the warning with the targets is logged, not the params,
        // and the request is left as it is.
        if (TextUtils.isEmpty(request.getAction())) {
            LogUtils.w(TAG, "BC event without action, targets = " + request.getReportTargets());
            return;
        }
        LogUtils.d(TAG, "action = " + request.getAction() + ", params = " + GsonUtils.toJson(request.getParamsMaps())
                + ", ext = " + GsonUtils.toJson(request.getReportExtMaps()));
    }
}
