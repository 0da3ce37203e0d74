/*
 * Builds the TracePlugin for Matrix: it prepares a matrix_trace directory under the app's external
 * Documents files directory, points the ANR and print trace outputs at files inside it, and
 * applies the given dynamic config with FPS, ANR, signal ANR, startup and IdleHandler tracing on
 * and evil-method tracing off.
 */
package com.q1.sdk.apm.matrix.helper;

import android.app.Application;
import android.os.Environment;

import com.q1.sdk.apm.log.LogUtils;
import com.tencent.matrix.trace.TracePlugin;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.mrs.plugin.IDynamicConfig;

import java.io.File;

public class MatrixHelper {
    /**
     * These names are public and not final, so other code can change them before
     * configureTracePlugin reads them.
     */
    public static String MATRIX_TRACE_DIR = "matrix_trace";
    public static String ANR_TRACE_FILE_NAME = "anr_trace";
    public static String TAG = "Q1SDK_APM_MATRIX";

    public TracePlugin configureTracePlugin(
            Application app,
            IDynamicConfig dynamicConfig
    ) {
        File traceFileDir = new File(app.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                MATRIX_TRACE_DIR);
        if (!traceFileDir.exists()) {
            // A failed mkdirs is only logged; the file paths inside the directory are still handed
            // to the config.
            if (!traceFileDir.mkdirs()){
                LogUtils.e(TAG, "failed to create traceFileDir: " + traceFileDir.getAbsolutePath());
            }
        }
        File anrTraceFile = new File(traceFileDir, ANR_TRACE_FILE_NAME);
        File printTraceFile = new File(traceFileDir, "print_trace");

        TraceConfig traceConfig = new TraceConfig.Builder()
                .dynamicConfig(dynamicConfig)
                .enableFPS(true)
                .enableEvilMethodTrace(false)
                .enableAnrTrace(true)
                .enableStartup(true)
                .enableIdleHandlerTrace(true)//启用 IdleHandler 耗时监控
                .enableSignalAnrTrace(true)
                .anrTracePath(anrTraceFile.getAbsolutePath())
                .printTracePath(printTraceFile.getAbsolutePath())
                .isDebug(true)
                .isDevEnv(false)
                .build();
        return new TracePlugin(traceConfig);
    }
}
