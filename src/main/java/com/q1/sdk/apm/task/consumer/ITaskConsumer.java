/*
 * Contract for objects that take a Task and say whether it is finished.
 */
package com.q1.sdk.apm.task.consumer;

import com.q1.sdk.apm.bean.Task;

public interface ITaskConsumer {
    /**
     * True when the task is done and can be forgotten.
     */
    boolean consumeTask(Task task);

    boolean couldConsumeTask();
}
