/*
 * Turns queued report tasks into outgoing analytics events. consumeTask hands each non-null task
 * to report, which branches on the type of the ReportInfo body. Event bodies are tagged with the
 * task id and passed to RealBcReporter. String bodies are merged with the public properties, given
 * an action name from the report type, and forwarded through the global report callbacks held by
 * Q1ApmSDK. Both private helpers parse the String body as a JSON map and merge it over the common
 * properties to form the event parameters.
 */
package com.q1.sdk.apm.task.consumer;

import android.util.Log;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.bean.ReportInfo;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.event.Event;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.report.RealBcReporter;
import com.q1.sdk.apm.utils.BinaryUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportConsumer implements ITaskConsumer {
    private final String TAG = "Q1SDK_APM_Report";


    @Override
    public boolean consumeTask(Task task) {
        if (task == null) {
            return false;
        }
        LogUtils.d(TAG, "ReportConsumer 开始消费任务 id: " + task.id + ", task: " + GsonUtils.toJson(task));
        report(task);

        // Returns false on this path too, even after report runs; report has no result of its own,
        // so its outcome never reaches the caller.
        return false;
    }

    private void report(Task task) {
        LogUtils.d(TAG, "ReportConsumer, report() taskId: " + task.id + ", task: " + GsonUtils.toJson(task));

        if (task == null || task.taskInfo == null) {
            LogUtils.w(TAG, "ReporterConsumer reporter task is null，taskId: " + task.id);
            return;
        }

        // Only ReportInfo task data is handled; any other taskInfo type falls through to the
        // warning at the end.
        if (task.taskInfo instanceof ReportInfo) {
            ReportInfo reportInfo = (ReportInfo) task.taskInfo;
            LogUtils.i(TAG, "ReportConsumer, report() reportType = " + reportInfo.reportType);
            if (reportInfo.reportBody instanceof Event) {
                LogUtils.i(TAG, "reportInfo.reportBody instanceof Event ，taskId: " + task.id + ", task: " + GsonUtils.toJson(task));
                Event event = (Event) reportInfo.reportBody;
                int eventType = event.getEventType();

                // TASK_ID is written into the event's own parameter map in place, so both reporter
                // calls below see it.
                if (event.getParams() != null) {
                    event.getParams().put("TASK_ID", task.id);
                }

                // The two checks are independent ifs, so an event whose type passes both goes to
                // trackStartEvent and then trackUserEvent, while one passing neither is dropped
                // without a log.
                if (BinaryUtils.with(eventType, 1)) {
                    RealBcReporter.trackStartEvent(event.getParams());
                }

                if (BinaryUtils.with(eventType, 2)) {
                    RealBcReporter.trackUserEvent(event.getParams());
                }
            } else if (reportInfo.reportBody instanceof String) {
                Log.i("Q1SDK_APM", "ReportConsumer, report() reportBody is String ,reportBody:" + reportInfo.reportBody);
                Log.i("Q1SDK_APM", "ReportConsumer, report() reportBody is String ,reportType:" + reportInfo.reportType);
                LogUtils.i(TAG, "reportInfo.reportBody instanceof String，taskId: " + task.id );
                // Public properties go in first, so the TASK_ID and action written next replace
                // any same-named entries from them.
                ConcurrentHashMap<String, Object> reportMap = new ConcurrentHashMap<>();
                reportMap.putAll(Properties.getPublicProperties());
                reportMap.put("TASK_ID", task.id);
                // Report types other than 1, 2, 16, 48, 49 and 64 match no case, so the map is
                // built and then dropped without any report.
                switch (reportInfo.reportType) {
                    case 1:
                        // Type 1 sets no fixed name; it keeps whatever action value the public
                        // properties supplied.
                        reportMap.put("action", reportMap.get("action"));
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        reportCallBackToQ1Sdk(reportMap, reportInfo.reportBody.toString());
                        break;
                    case 2: //日志
                        reportMap.put("action", "log");
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        reportCallBackToQ1Sdk(reportMap, reportInfo.reportBody.toString());
                        break;
                    case 16: //crash
                        reportMap.put("action", "crash");
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        reportCallBackToQ1Sdk(reportMap, reportInfo.reportBody.toString());
                        break;
                    case 64:
                        reportMap.put("action", "Q1ANR");
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        reportCallBackToQ1Sdk(reportMap, reportInfo.reportBody.toString());
                        break;
                    case 48:
                        reportMap.put("action", "block");
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        reportCallBackToQ1Sdk(reportMap, reportInfo.reportBody.toString());
                        break;
                    case 49:
                        //卡顿v2
                        reportMap.put("action", "blockV2");
                        reportMap.put("ExtInfo", reportInfo.reportBody);
                        // Unlike the other types, blockV2 goes straight to trackStartEvent with
                        // the raw body still under ExtInfo, and then also through
                        // reportToThinking.
                        RealBcReporter.trackStartEvent(reportMap);
                        reportToThinking(reportMap, reportInfo.reportBody.toString());
                        break;
                }
            }
        } else {
            LogUtils.w(TAG, "上报任务消费：task.taskInfo 类型未识别，传递类型必须是Event对象");
        }
    }


    /**
     * 整合callback回调给到q1Sdk进行上报
     *
     * @param reportMap  map
     * @param reportBody reportBody
     */
    private void reportCallBackToQ1Sdk(Map<String, Object> reportMap, String reportBody) {
        // 到这里就要整合成一个bean回调过去了 exinfo应该也有内容 把字符串转为map
        ReportBean reportBean = new ReportBean();
        // The event name is read from action here, before action is stripped from the parameters
        // further down.
        reportBean.eventName = reportMap.get("action").toString();
        LogUtils.d("Q1SDK_APM", "reportCallBackToQ1Sdk, eventName: " + reportBean.eventName);
        reportBean.extInfo = reportBody;

        try {
            Map<String, Object> reportParams = new ConcurrentHashMap<>();
            reportParams.putAll(reportMap);
            // ExtInfo is removed because the next line merges its parsed contents in as separate
            // keys.
            reportParams.remove("ExtInfo");
            // Keys from the parsed body overwrite same-named public properties and TASK_ID.
            // ConcurrentHashMap accepts no null values, so a null in the parsed map throws
            // NullPointerException into the catch below.
            reportParams.putAll(GsonUtils.toBean(reportBody, Map.class));
            // action is removed after the merge, so an action key that came from the body is
            // removed as well.
            reportParams.remove("action");
            reportBean.params = reportParams;

            LogUtils.i("Q1SDK_APM", "ReportConsumer,reportCallBackToQ1Sdk() reportBody:" + reportBody);

            for (String key : reportParams.keySet()) {
                LogUtils.d("Q1SDK_APM", "reportCallBackToQ1Sdk,  " + key + ": " + reportParams.get(key));
            }
            // Without a registered V2 callback the built bean is discarded. An exception anywhere
            // in this try block also skips the callback and is only printed.
            if (Q1ApmSDK.getGlobalReportCallbackV2() != null) {
                Q1ApmSDK.getGlobalReportCallbackV2().apmReportEventV2(reportBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 整合callback回调给到q1Sdk进行上报
     *
     * @param reportMap  map
     * @param reportBody reportBody
     */
    private void reportToThinking(Map<String, Object> reportMap, String reportBody) {
        // 到这里就要整合成一个bean回调过去了 exinfo应该也有内容 把字符串转为map
        ReportBean reportBean = new ReportBean();
        reportBean.eventName = reportMap.get("action").toString();
        reportBean.extInfo = reportBody;

        try {
            Map<String, Object> reportParams = new ConcurrentHashMap<>();
            reportParams.putAll(reportMap);
            reportParams.remove("ExtInfo");
            reportParams.putAll(GsonUtils.toBean(reportBody, Map.class));
            // The bean gets a separate HashMap copy without action, while reportParams keeps
            // action for the first callback.
            Map<String, Object> jsSdkParam = new HashMap<>();
            jsSdkParam.putAll(reportParams);
            jsSdkParam.remove("action");
            reportBean.params = jsSdkParam;

            LogUtils.i("Q1SDK_APM", "ReportConsumer,reportToThinking() ");

            LogUtils.i("Q1SDK_APM", "ReportConsumer,reportToThinking() reportBody:" + reportBody);
            for (String key : reportParams.keySet()) {
                LogUtils.d("Q1SDK_APM", "ReportConsumer,  " + key + ": " + reportParams.get(key));
            }
            LogUtils.i(TAG, "registerReportCallback,  ReportConsumer, reportToThinking()");
            // The first callback receives the flat map, still holding action and TASK_ID; the V2
            // callback then receives the bean built above.
            Q1ApmSDK.getGlobalReportCallback().apmReportEvent(reportParams);
            if (Q1ApmSDK.getGlobalReportCallbackV2() != null) {
                Q1ApmSDK.getGlobalReportCallbackV2().apmReportEventV2(reportBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean couldConsumeTask() {
        // This consumer has no condition under which it refuses work.
        return true;
    }

}
