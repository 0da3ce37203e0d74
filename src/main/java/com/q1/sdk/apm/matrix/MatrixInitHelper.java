/*
 * Wires Matrix tracing into the app: initMatrix confirms the Matrix listener class can be loaded,
 * builds a Matrix instance with a reporting listener and a TracePlugin configured through
 * MatrixHelper, initialises Matrix, then starts the plugin. The dynamic config overrides a few
 * keys by exact match against enum constant names and returns the caller's default for everything
 * else. Reported issues pass through the listener, which forwards ANR and signal ANR evil-method
 * issues and FPS issues to MatrixReporter; other tags are only logged.
 */
package com.q1.sdk.apm.matrix;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.matrix.config.MatrixEnum;
import com.q1.sdk.apm.matrix.helper.MatrixHelper;
import com.tencent.matrix.Matrix;
import com.tencent.matrix.plugin.DefaultPluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.TracePlugin;
import com.tencent.mrs.plugin.IDynamicConfig;

import java.util.concurrent.TimeUnit;

public class MatrixInitHelper {
    private static final String TAG = "Matrix";

    /**
     * Only ClassNotFoundException is caught: if the class probe fails, the trace is printed and no
     * Matrix object is built, so the app runs without tracing.
     */
    public static void initMatrix(Application application){
        try {
            Class.forName("com.tencent.matrix.plugin.DefaultPluginListener");
            Matrix.Builder builder = new Matrix.Builder(application); // build matrix
            builder.pluginListener(getMatrixListener(application)); // add general pluginListener

            IDynamicConfig config = getDynamicConfig();

            TracePlugin tracePlugin = new MatrixHelper().configureTracePlugin(application, config);
            builder.plugin(tracePlugin); // add the TracePlugin


            Matrix.init(builder.build());
            // Starting after Matrix.init means the plugin is already part of the initialised
            // Matrix instance when tracing begins.
            tracePlugin.start(); // start the plugin
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an IDynamicConfig that answers a few hard-coded keys and falls back to the supplied
     * default for a null or empty key, for any other key, and for every float and boolean lookup.
     */
    private static IDynamicConfig getDynamicConfig() {

        IDynamicConfig config = new IDynamicConfig() {
            @Override
            public String get(String key, String defStr) {
                if (TextUtils.isEmpty(key))
                    return defStr;

                // Keys are matched with equals against the constant names, so only exact,
                // case-sensitive matches are overridden.
                String clicfg_matrix_resource_detect_interval_millis = TextUtils.isEmpty(ExptEnum.clicfg_matrix_resource_detect_interval_millis.name()) ? "" : ExptEnum.clicfg_matrix_resource_detect_interval_millis.name();
                String clicfg_matrix_resource_detect_interval_millis_bg = TextUtils.isEmpty(ExptEnum.clicfg_matrix_resource_detect_interval_millis_bg.name()) ? "" : ExptEnum.clicfg_matrix_resource_detect_interval_millis_bg.name();
                String clicfg_matrix_resource_max_detect_times = TextUtils.isEmpty(ExptEnum.clicfg_matrix_resource_max_detect_times.name()) ? "" : ExptEnum.clicfg_matrix_resource_max_detect_times.name();
                // Both interval keys get TimeUnit.SECONDS.toMillis(5) = 5000, returned as the
                // string "5000"; the max detect times key below returns "3".
                if (clicfg_matrix_resource_detect_interval_millis.equals(key) || clicfg_matrix_resource_detect_interval_millis_bg.equals(key)){
                    LogUtils.d("DynamicConfig","Matrix.ActivityRefWatcher: clicfg_matrix_resource_detect_interval_millis 10s");
                    return String.valueOf(TimeUnit.SECONDS.toMillis(5));
                }else if (clicfg_matrix_resource_max_detect_times.equals(key)){
                    LogUtils.d("DynamicConfig","Matrix.ActivityRefWatcher: clicfg_matrix_resource_max_detect_times 5");
                    return String.valueOf(3);
                }else return defStr;
            }

            // Integer lookups: max detect times becomes 2 whatever defInt was, and is logged with
            // both values; the FPS report threshold becomes 10000 and the FPS time slice 12000.
            @Override
            public int get(String key, int defInt) {
                if (TextUtils.isEmpty(key))
                    return defInt;

                String clicfg_matrix_resource_max_detect_times = TextUtils.isEmpty(MatrixEnum.clicfg_matrix_resource_max_detect_times.name()) ? "" : MatrixEnum.clicfg_matrix_resource_max_detect_times.name();
                String clicfg_matrix_trace_fps_report_threshold = TextUtils.isEmpty(MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name()) ? "" : MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name();
                String clicfg_matrix_trace_fps_time_slice = TextUtils.isEmpty(MatrixEnum.clicfg_matrix_trace_fps_time_slice.name()) ? "" : MatrixEnum.clicfg_matrix_trace_fps_time_slice.name();
                if (clicfg_matrix_resource_max_detect_times.equals(key)){
                    int defMax = 2;
                    LogUtils.i(TAG,"key:" + key + ", before change:" + defInt + ", after change, value:" + defMax);
                    return defMax;
                }else if (clicfg_matrix_trace_fps_report_threshold.equals(key)){
                    int fpsReportTimes = 10 * 1000;
                    return fpsReportTimes;
                }else if (clicfg_matrix_trace_fps_time_slice.equals(key)){
                    int frameStatsReportThresholdTime = 12000;
                    return frameStatsReportThresholdTime;
                }else return defInt;
            }

            // Long lookups: the FPS report threshold gives 10 * 1000 = 10000, widened from int,
            // and the resource detect interval gives 2000, logged with the default it replaces.
            @Override
            public long get(String key, long defLong) {
                if (TextUtils.isEmpty(key))
                    return defLong;
                String clicfg_matrix_trace_fps_report_threshold = TextUtils.isEmpty(MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name()) ? "" : MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name();
                String clicfg_matrix_resource_detect_interval_millis = TextUtils.isEmpty(MatrixEnum.clicfg_matrix_resource_detect_interval_millis.name()) ? "" : MatrixEnum.clicfg_matrix_resource_detect_interval_millis.name();
                if (clicfg_matrix_trace_fps_report_threshold.equals(key)){
                    return 10 * 1000;
                }
                else if (clicfg_matrix_resource_detect_interval_millis.equals(key)){
                    long interval  = 2 * 1000;
                    LogUtils.i(TAG,key +", before change:" + defLong + ", after change, value:" + interval);
                    return interval;
                }
                else return defLong;
            }

            // Float and boolean lookups ignore the key and return the caller's default.
            @Override
            public float get(String key, float defFloat) {
                return defFloat;
            }

            @Override
            public boolean get(String key, boolean defBool) {
                return defBool;
            }


        };

        return config;
    }

    private static DefaultPluginListener getMatrixListener(Context context) {

        DefaultPluginListener pluginListener = new DefaultPluginListener(context) {
            @Override
            public void onReportIssue(Issue issue) {
                // The parent's handling runs first; the issue is then logged and dispatched by
                // tag, and any tag other than the two cases falls through untouched.
                super.onReportIssue(issue);
                LogUtils.w(MatrixHelper.TAG, issue.toString());
                final String tag = issue.getTag();
                switch (tag) {
                    case "Trace_EvilMethod":
                        handleEvilMethod(issue);
                        break;
                    case "Trace_FPS":
                        handleFpsIssue(issue);
                        break;
                }
            }

            private void handleEvilMethod(Issue issue) {
                // optString gives an empty string when detail is absent, which matches neither
                // case, so only ANR and SIGNAL_ANR details are forwarded.
                String detail = issue.getContent().optString("detail");
                switch (detail) {
                    case "ANR":
                        MatrixReporter.reportAnr(issue.getContent());
                        break;
                    case "SIGNAL_ANR":
                        MatrixReporter.reportSignalANR(issue.getContent());
                        break;
                }
            }

            private void handleFpsIssue(Issue issue) {
                // Repeats the caller's tag check, so the method forwards only FPS issues wherever
                // it is called from.
                if ("Trace_FPS".equals(issue.getTag())){
                    MatrixReporter.reportFpsEvent(issue);
                }
            }
        };
        return pluginListener;
    }

}
