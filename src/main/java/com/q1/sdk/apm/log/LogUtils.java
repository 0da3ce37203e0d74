/*
 * Static logging hub shared by the SDK. log filters each message by three separate thresholds held
 * in volatile fields. A message may go to logcat, to the main Flog files once setConfig has run,
 * and into a report task through TaskManager. write2File adds titled records: with a dir it uses
 * one CustomLog per directory, cached and rebuilt after each setConfig; without a dir it writes to
 * the main files. caller() finds the first stack frame outside this class, so file records and
 * report throttling point at the real call site.
 */
package com.q1.sdk.apm.log;

import android.text.TextUtils;
import android.util.Log;

import com.iget.flog.LogInfo;
import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.ReportInfo;
import com.q1.sdk.apm.task.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's log. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error; a threshold of 5 lets nothing through.
 * A message goes to logcat at or above the console level, to the log files (FlogInstance, after setConfig) at or
 * above the file level, and is reported as a "log" event at or above the report level unless the caller says not
 * to. Nothing is logged while the log is closed.
 */
public class LogUtils {
    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    public static String PUB_KEY = "";
    /** <app external Documents>/q1_apm_log, set by setConfig. */
    public static String logDir;

    /**
     * By default everything reaches logcat and the files, and nothing is reported until
     * setReportLogLevel lowers the report threshold.
     */
    private static volatile boolean logOpen = true;
    private static volatile int fileLogLevel = VERBOSE;
    private static volatile int consoleLogLevel = VERBOSE;
    private static volatile int reportLogLevel = 5;
    /**
     * Stays false until setConfig has run. File writes made before then are dropped, not queued.
     */
    private static volatile boolean fileReady = false;
    /**
     * Guarded by synchronizing on the map itself, and keyed by the dir passed to write2File.
     */
    private static final Map<String, CustomLog> customLogs = new HashMap<>();
    /**
     * Per-thread flag that is true while this thread adds a report task. Logs written inside
     * addReportTask therefore return early instead of recursing.
     */
    private static final ThreadLocal<Boolean> reporting = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    /**
     * The titled logs of write2File are made again under the new config.
     */
    public static void setConfig(LogConfig config) {
        // The old logs are released and dropped first, so the next write2File for each dir builds
        // a fresh CustomLog under the new config.
        synchronized (customLogs) {
            for (CustomLog customLog : customLogs.values()) {
                customLog.release();
            }
            customLogs.clear();
        }
        logDir = config.logdir;
        PUB_KEY = config.pubkey;
        // This overwrites any level set earlier through setFileLogLevel.
        fileLogLevel = config.level;
        FlogInstance.getInstance().setConfig(Q1InitProvider.context, config);
        // Set only after Flog has its config, so writers never reach FlogInstance before it is
        // configured.
        fileReady = true;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    public static void setFileLogLevel(int level) {
        fileLogLevel = level;
    }

    public static void setConsoleLogLevel(int level) {
        consoleLogLevel = level;
    }

    public static void setReportLogLevel(int level) {
        reportLogLevel = level;
    }

    public static void d(String tag, String msg) {
        log(DEBUG, tag, msg, true);
    }

    public static void i(String tag, String msg) {
        log(INFO, tag, msg, true);
    }

    public static void w(String tag, String msg) {
        log(WARN, tag, msg, true);
    }

    /**
     * report false keeps the message out of the "log" reports (for texts that are themselves about reporting).
     */
    public static void w(String tag, String msg, boolean report) {
        log(WARN, tag, msg, report);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg, true);
    }

    /**
     * Writes a titled record to the files of its own log, <logDir>/data/<dir> (e.g. block_log, crash_log).
     */
    public static void write2File(String dir, String title, String content) {
        // Q1InitProvider.context is also required, because a new CustomLog is built from it.
        if (!fileReady || Q1InitProvider.context == null) {
            return;
        }
        CustomLog customLog;
        synchronized (customLogs) {
            customLog = customLogs.get(dir);
            if (customLog == null) {
                customLog = new CustomLog(Q1InitProvider.context, dir);
                customLogs.put(dir, customLog);
            }
        }
        // The record header comes from logInfo at INFO level, with the title as its tag. A null
        // content is written as the text "null".
        customLog.getFlog().write(logInfo(INFO, title), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a titled record to the main log files whatever the file level.
     */
    public static void write2File(String title, String content) {
        if (!fileReady) {
            return;
        }
        // logOpen is not checked here either, so this record is written even while log() would
        // skip everything.
        StackTraceElement caller = caller();
        FlogInstance.getInstance().write2File(INFO, title, caller.getFileName(), caller.getMethodName(),
                caller.getLineNumber(), String.valueOf(content));
    }

    private static void log(int level, String tag, String msg, boolean report) {
        if (!logOpen) {
            return;
        }
        // A null message becomes "null", so none of the three outputs sees null.
        msg = String.valueOf(msg);
        // For example, with console 0, file 3 and report 5, an info message (2) reaches only
        // logcat.
        if (level >= consoleLogLevel) {
            Log.println(androidPriority(level), tag, msg);
        }
        // caller() builds a stack trace, and on this path it runs only when a file write happens.
        if (fileReady && level >= fileLogLevel) {
            StackTraceElement caller = caller();
            FlogInstance.getInstance().write2File(level, tag, caller.getFileName(), caller.getMethodName(),
                    caller.getLineNumber(), msg);
        }
        if (report && level >= reportLogLevel) {
            report(level, tag, msg);
        }
    }

    /**
     * One "log" report task. Logs written while the task is added are not reported (no report of a report), and
     * a log statement that reports too often (a report loop) is held back by LogReportInterceptor.
     */
    private static void report(int level, String tag, String msg) {
        // The throttle key is the caller frame's text, which holds the class, method, file and
        // line, so each log statement is counted on its own.
        if (reporting.get() || !LogReportInterceptor.checkDoReport(caller().toString())) {
            return;
        }
        reporting.set(true);
        try {
            JSONObject body = new JSONObject();
            body.put("level", level);
            body.put("tag", tag);
            body.put("msg", msg);
            // For example, w("T", "x") adds ReportInfo type 2 with the body
            // {"level":3,"tag":"T","msg":"x"}.
            TaskManager.getInstance().addReportTask(new ReportInfo(2, body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so an exception from addReportTask cannot leave this thread
            // unable to report.
            reporting.set(false);
        }
    }

    /**
     * Fills a Flog record header with the caller's file, method and line, plus the process id,
     * this thread's id and the main thread's id.
     */
    private static LogInfo logInfo(int level, String tag) {
        StackTraceElement caller = caller();
        LogInfo info = new LogInfo();
        info.mTag = tag;
        info.mLevel = level;
        info.mFilename = caller.getFileName();
        info.mFuncname = caller.getMethodName();
        info.mLine = caller.getLineNumber();
        info.mPid = android.os.Process.myPid();
        info.mTid = Thread.currentThread().getId();
        info.mMaintid = android.os.Looper.getMainLooper().getThread().getId();
        return info;
    }

    /**
     * The first stack frame outside this class.
     */
    private static StackTraceElement caller() {
        // Frame 0 is caller() itself, so the scan skips every LogUtils frame. Only when the whole
        // stack belongs to LogUtils is the last frame used.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!TextUtils.equals(element.getClassName(), LogUtils.class.getName())) {
                return element;
            }
        }
        return stack[stack.length - 1];
    }

    /**
     * Maps 0 to 4 onto the Android priorities. Any other value prints as ERROR.
     */
    private static int androidPriority(int level) {
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
