/*
 * Turns Matrix issues into APM reports: FPS issues with frozen frames become a JSON payload queued
 * through TaskManager, while ANR and signal ANR content is tagged with catch_type and published on
 * the ANR message bus. Each ANR path keeps its own static timestamp, so each kind is published at
 * most once per 60 seconds of elapsed realtime, independently of the other.
 */
package com.q1.sdk.apm.matrix;

import android.os.SystemClock;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.matrix.helper.MatrixHelper;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.tencent.matrix.report.Issue;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrixReporter {
    /**
     * -1 means no ANR has been published yet; otherwise it holds SystemClock.elapsedRealtime() at
     * the last publish, shared by every call.
     */
    private static long lastAnrReportTimeStamp = -1L;
    private static long lastSignalAnrReportTimeStamp = -1L;


    /**
     * A payload is built only when the drop level or the accumulated drop sum has at least one
     * DROPPED_FROZEN frame; optInt gives 0 for a missing count, so an issue without frozen frames
     * is dropped.
     */
    public static void reportFpsEvent(Issue issue) {
        JSONObject value = new JSONObject();
        JSONObject content = issue.getContent();
        JSONObject dropLevel = content.optJSONObject("dropLevel");
        JSONObject dropSum = content.optJSONObject("dropSum");
        int droppedFrozen = dropLevel.optInt("DROPPED_FROZEN");
        int dropped_sum_frozen = dropSum.optInt("DROPPED_FROZEN");
        if (droppedFrozen > 0 || dropped_sum_frozen > 0) {
            try {
                //采集的机器信息
                value.put("machine", content.optString("machine"));

                value.put("mem_free", content.optString("mem_free"));
                // blockTime comes from TimeSync's clock at report time, not from a timestamp
                // inside the issue.
                value.put("blockTime", TimeUtils.getDateTime(TimeSync.currentTimeMillis()));
                value.put("apm_version", "1.0.11.3");
                value.put("cpu_free", CpuInfo.getCpuAbi());
                value.put("machine", content.optString("machine"));
                value.put("dropped_frozen", droppedFrozen);
                value.put("dropped_sum_frozen", dropped_sum_frozen);
                value.put("dropLevel", content.optJSONObject("dropLevel"));
                value.put("dropSum",content.optJSONObject("dropSum"));
                value.put("fps", content.optString("fps"));
                value.put("process", content.optString("process"));
                value.put("draw_duration", content.optString("DRAW_DURATION"));
                value.put("layout_measure_duration", content.optString("LAYOUT_MEASURE_DURATION"));
                value.put("total_duration", content.optString("TOTAL_DURATION"));
                value.put("sync_duration", content.optString("SYNC_DURATION"));
                value.put("animation_duration", content.optString("ANIMATION_DURATION"));
                value.put("input_handling_duration", content.optString("INPUT_HANDLING_DURATION"));
                value.put("drop_count", content.optString("DROP_COUNT"));
                // The payload is queued as a JSON string; a JSONException from any put skips the
                // task entirely.
                TaskManager.getInstance().addBlockV2Task(value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportAnr(JSONObject content){
        long curr = SystemClock.elapsedRealtime();
        LogUtils.w(MatrixHelper.TAG, "curr :" + curr + ", lastAnrReportTimeStamp: " + lastAnrReportTimeStamp);
        LogUtils.w(MatrixHelper.TAG, "curr - lastAnrReportTimeStamp:" + (curr - lastAnrReportTimeStamp));
        // The first ANR always passes; later ones need more than 60000 ms since the last publish:
        // last at 100000 and curr 160000 gives 60000, not greater, so it is skipped, while 160001
        // passes.
        if (lastAnrReportTimeStamp == -1L ||
                (lastAnrReportTimeStamp != -1L &&
                        (curr - lastAnrReportTimeStamp) > 60 * 1000L)){
            try {
                // The caller's JSONObject is changed in place: catch_type is added and the memory
                // entry removed before publishing.
                content.put("catch_type", "ANR");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            content.remove("memory");
            // Both ANR kinds share this Message code on the ANR bus and are told apart only by
            // catch_type.
            MsgPublisher.get().anrMsgBus().publishMsg(new Message(64, content));
            // The clock is read again after publishing, so time spent in publishMsg counts toward
            // the next window.
            lastAnrReportTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    public static void reportSignalANR(JSONObject content){
        long curr = SystemClock.elapsedRealtime();
        // Same 60-second rule as reportAnr with its own timestamp; unlike reportAnr, the memory
        // entry is kept.
        if (lastSignalAnrReportTimeStamp == -1L ||
                (lastSignalAnrReportTimeStamp != -1L &&
                        (curr - lastSignalAnrReportTimeStamp) > 60 * 1000L)){
            try {
                content.put("catch_type", "SignalANR");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MsgPublisher.get().anrMsgBus().publishMsg(new Message(64, content));
            lastSignalAnrReportTimeStamp = SystemClock.elapsedRealtime();
        }
    }
}
