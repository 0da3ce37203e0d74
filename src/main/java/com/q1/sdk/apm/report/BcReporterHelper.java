/*
 * Turns SDK lifecycle milestones into report events: each public method fills a small parameter
 * map, buildPublicMap wraps it with the shared public properties and an action name, and
 * addReportTask reshapes the result into a ReportBean and passes it to the global V2 report
 * callback. The event-specific parameters travel only inside the JSON extInfo string, with the
 * public properties merged into that JSON as well, while report.params holds the public properties
 * alone. When no global callback is registered the event is built, logged and dropped.
 */
package com.q1.sdk.apm.report;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BcReporterHelper {
    public static final String APMVersion = "APMVersion";
    /**
     * init api
     */
    public static final String EVENT_INIT_APM = "initAPM";
    /**
     * 获取RemoteConfig成功
     */
    public static final String EVENT_GET_CFG_SUC = "APMGetConfigSuccess";
    /**
     * 开始crash监听
     */
    public static final String EVENT_START_CRASH_MONITOR = "startCrashMonitor";
    /**
     * 开始block监听
     */
    public static final String EVENT_START_BLOLK_MONITOR = "startBlolkMonitor";
    /**
     * 获取RemoteConfig失败
     */
    public static final String EVENT_GET_CFG_FAIL = "APMGetConfigFail";
    /**
     * 任务上传
     */
    public static final String EVENT_UPLOAD_TASK = "apmUploadTask";
    /**
     * 文件上传成功
     */
    public static final String EVENT_UPLOAD_FILE_SUC = "apmUploadSuccess";
    /**
     * 文件上传失败
     */
    public static final String EVENT_UPLOAD_FILE_FAIL = "apmUploadFail";
    public static final String EVENT_BLOCK = "block";
    public static final String EVENT_CRASH = "crash";
    public static final String EVENT_LOG = "log";

    // crash
    public final static String FileTypeCrash = "crash";
    // 卡顿
    public final static String FileTypeBlock = "block";
    // 日志
    public final static String FileTypeLog = "log";
    public final static String FileTypeAnr = "anr";

    public static void apmInit() {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();

        addReportTask(buildPublicMap(EVENT_INIT_APM, paramers));
    }

    public static void getCfgSuc(String cfg) {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();
        paramers.put("APMConfig", cfg);

        // For example getCfgSuc("x") ends up as event APMGetConfigSuccess whose extInfo is the
        // JSON of APMConfig=x plus the public properties.
        addReportTask(buildPublicMap(EVENT_GET_CFG_SUC, paramers));
    }

    public static void startCrashListening() {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();

        addReportTask(buildPublicMap(EVENT_START_CRASH_MONITOR, paramers));
    }

    public static void startBlockListening() {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();

        addReportTask(buildPublicMap(EVENT_START_BLOLK_MONITOR, paramers));
    }


    public static void getCfgFail(String msg) {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();
        paramers.put("APMConfig", msg);

        BcReporterHelper.addReportTask(buildPublicMap(EVENT_GET_CFG_FAIL, paramers));
    }

    public static void queryUploadFileTaskSuc(String config) {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();
        paramers.put("taskConfig", config);

        BcReporterHelper.addReportTask(buildPublicMap(EVENT_UPLOAD_TASK, paramers));
    }

    public static void fileUploadSuc(String uploadType, String fileName) {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null values, so a null uploadType or fileName throws
        // NullPointerException here before anything is reported.
        paramers.put("uploadType", uploadType);
        paramers.put("fileName", fileName);

        BcReporterHelper.addReportTask(buildPublicMap(EVENT_UPLOAD_FILE_SUC, paramers));
    }

    public static void fileUploadFail(String uploadType, String fileName) {
        ConcurrentHashMap<String, Object> paramers = new ConcurrentHashMap<>();
        paramers.put("uploadType", uploadType);
        paramers.put("fileName", fileName);

        BcReporterHelper.addReportTask(buildPublicMap(EVENT_UPLOAD_FILE_FAIL, paramers));
    }


    //=======================Event report===============================

    private static void addReportTask(ConcurrentHashMap<String, Object> parameters) {
        // Copies into a plain HashMap so removing action and ExtInfo does not touch the map built
        // by buildPublicMap.
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.putAll(parameters);
        ReportBean report = new ReportBean();
        report.eventName = reportParams.get("action").toString();
        ////Preprocessing
        reportParams.remove("action");
        // ExtInfo moves out of params into its own field, so after this step params holds only the
        // public properties.
        if (reportParams.containsKey("ExtInfo")) {
            String extInfo = String.valueOf(reportParams.get("ExtInfo"));
            reportParams.remove("ExtInfo");
            report.extInfo = extInfo;
        }

        report.params = reportParams;
        LogUtils.d("Q1SDK_APM", "reportCallBackToQ1Sdk, eventName: " + report.eventName);
        Set<String> keys = report.params.keySet();
        for (String key : keys) {
            LogUtils.d("Q1SDK_APM", "reportCallBackToQ1Sdk,  " + key + ": " + report.params.get(key));
        }
        // Without a registered V2 callback the event stops here after being logged.
        if (Q1ApmSDK.getGlobalReportCallbackV2() != null) {
            Q1ApmSDK.getGlobalReportCallbackV2().apmReportEventV2(report);
        }
    }

    private static ConcurrentHashMap<String, Object> buildPublicMap(String pAction, ConcurrentHashMap<String, Object> parameters) {
        ConcurrentHashMap<String, Object> baseMap = new ConcurrentHashMap<>();

        // The public properties are copied into both the top-level map and the event parameters.
        Map<String, Object> publicProperties = Properties.getPublicProperties();
        baseMap.putAll(publicProperties);

        // action is put after the public properties, so a public property of the same name cannot
        // replace the event name.
        baseMap.put("action", pAction);
        if (parameters != null) {
            // This mutates the caller's map; its JSON then holds the event parameters together
            // with the public properties, and a public property with the same key as an event
            // parameter overwrites it.
            parameters.putAll(publicProperties);
            String jsonStr = GsonUtils.toJson(parameters);
            baseMap.put("ExtInfo", jsonStr);
        }
        return baseMap;
    }

}
