/*
 * Appends each task's payload as text to the log file through LogUtils and, unlike the other
 * consumers, returns true to mark the task consumed.
 */
package com.q1.sdk.apm.task.consumer;

import android.util.Log;

import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.log.LogUtils;

public class WriteLogConsumer implements ITaskConsumer {

    @Override
    public boolean consumeTask(Task task) {
        if (task == null) {
            return false;
        }
        LogUtils.write2File("", task.taskInfo.toString());
        Log.d("Q1SDK_APM_TASK", "WriteLogConsumer 消费了任务 id: " + task.id);
        return true;
    }

    @Override
    public boolean couldConsumeTask() {
        return true;
    }
}
