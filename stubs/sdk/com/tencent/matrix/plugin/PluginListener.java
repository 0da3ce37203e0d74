/* Stand-in for Tencent Matrix (com.tencent.matrix.plugin): told of every issue a plugin reports. */
package com.tencent.matrix.plugin;

import com.tencent.matrix.report.Issue;

/**
 * Matrix's interface also has onInit, onStart, onStop and onDestroy; this stub keeps only
 * onReportIssue.
 */
public interface PluginListener {
    void onReportIssue(Issue issue);
}
