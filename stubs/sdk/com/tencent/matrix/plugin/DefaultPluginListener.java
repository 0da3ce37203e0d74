/* Stand-in for Tencent Matrix (com.tencent.matrix.plugin): the default listener, which logs each issue. */
package com.tencent.matrix.plugin;

import android.content.Context;
import android.util.Log;

import com.tencent.matrix.report.Issue;

public class DefaultPluginListener implements PluginListener {
    private static final String TAG = "Matrix.DefaultPluginListener";

    /**
     * Matrix's listener keeps this context; the stub ignores it.
     */
    public DefaultPluginListener(Context context) {
    }

    @Override
    public void onReportIssue(Issue issue) {
        Log.i(TAG, "report issue content: " + issue);
    }
}
