/*
 * Turns one event into a report task and adds it to TaskManager, unless the event is null or
 * black-listed.
 */
package com.q1.sdk.apm.report;

import com.q1.sdk.apm.bean.ReportInfo;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.event.Event;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.task.TaskFactory;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.utils.Exceptions;

public class ReporterCall<T> {

    private Event event;
    private final String TAG = "Q1SDK_APM";

    public ReporterCall(Event event) {
        this.event = event;
    }


    /**
     * Returns this on every path, including rejection, so calls can be chained. Only a non-null,
     * non-black-listed event reaches TaskManager.
     */
    public ReporterCall call() {
        if (this.event == null) {
            Exceptions.illegalArgument("ReporterCall event is null, call failed.");
            return this;
        }

        //黑名单事件处理, 无效数据直接return
        if (EventListManager.getInstance().inBlackList(this.event.getAction())) {
            LogUtils.d(TAG, "事件处在黑名单, Action = " + this.event.getAction());
            return this;
        }

        Task task = TaskFactory.createReportTask();
        // The task carries the event inside a ReportInfo built with 1, gets priority 0, and is
        // then added through TaskManager.addTask.
        task.taskInfo = new ReportInfo(1, event);
        task.priority = 0;
        TaskManager.getInstance().addTask(task);

        return this;
    }
}
