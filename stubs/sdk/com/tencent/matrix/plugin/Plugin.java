/* Stand-in for Tencent Matrix (com.tencent.matrix.plugin): a plugin reports the issues it finds to the listener
 * Matrix gave it, once started. */
package com.tencent.matrix.plugin;

import android.app.Application;

import com.tencent.matrix.report.Issue;

public abstract class Plugin {
    private PluginListener listener;
    private volatile boolean started;

    /**
     * Matrix calls the listener's onInit here; this stub only stores it.
     */
    public void init(Application application, PluginListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isPluginStarted() {
        return started;
    }

    public void onDetectIssue(Issue issue) {
        if (started && listener != null) {
            listener.onReportIssue(issue);
        }
    }
}
