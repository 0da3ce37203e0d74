/*
 * Chains into the default uncaught-exception handler so that an uncaught Java Throwable becomes a
 * JSON record before the earlier handler sees it. init wraps whatever handler is current and
 * starts crash listening in BcReporterHelper. uncaughtException builds the record with crashJson,
 * writes it, publishes it, and then always passes the same thread and throwable on to the wrapped
 * handler.
 */
package com.q1.sdk.apm.crash;

import android.util.Log;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.utils.StringUtil;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.sdk.apm.utils.memory.MemoryInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catches uncaught Java exceptions: the crash is written to the crash_log files and published as a crash
 * message (16) with its JSON, then handed to the handler that was installed before. init installs it once.
 */
public class JavaCrashListener implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Q1SDK_APM_Crash";
    /**
     * Read and set only under the class lock of init, so a second init call neither wraps the
     * handler again nor starts crash listening twice.
     */
    private static boolean installed = false;

    private final Thread.UncaughtExceptionHandler previous;

    private JavaCrashListener(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        // The handler that is current at this moment is captured as previous, so every crash runs
        // this class's work once and then the earlier handler's work.
        Thread.setDefaultUncaughtExceptionHandler(new JavaCrashListener(Thread.getDefaultUncaughtExceptionHandler()));
        BcReporterHelper.startCrashListening();
        LogUtils.i(TAG, "JavaCrashListener.init(), 开启崩溃监听");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while building, writing or publishing the record is caught and logged with
        // Log.e, so the crash still reaches the previous handler below.
        try {
            String crash = crashJson(throwable);
            LogUtils.write2File("crash_log", "发现崩溃事件", crash);
            MsgPublisher.get().crashMsgBus().publishMsg(new Message(16, crash));
        } catch (Throwable e) {
            Log.e(TAG, "uncaughtException(), " + e);
        }
        // With no earlier handler the method simply returns after recording.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * Collects the full stack trace, a key line that StringUtil draws from it, free memory, free
     * CPU and the CPU ABI of Q1ApmSDK.mApplication. A JSONException from put goes to the caller's
     * catch.
     */
    private static String crashJson(Throwable throwable) throws JSONException {
        String stackTrace = Log.getStackTraceString(throwable);
        JSONObject crash = new JSONObject();
        crash.put("apm_version", "1.0.11.3");
        crash.put("exception_type", "EXCEPTION");
        crash.put("stack_trace", stackTrace);
        crash.put("exception", StringUtil.getCrashKeyInfo(stackTrace));
        crash.put("mem_free", MemoryInfo.getAvailMemory(Q1ApmSDK.mApplication));
        crash.put("cpu_free", CpuHelper.getAvailCpu(Q1ApmSDK.mApplication));
        crash.put("cpu_arc", CpuInfo.getCpuAbi());
        return crash.toString();
    }
}
