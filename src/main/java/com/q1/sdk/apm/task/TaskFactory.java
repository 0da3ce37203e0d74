/*
 * Builds Task objects, each with a random UUID string id, a type code and status 0; upload tasks
 * also carry their file type.
 */
package com.q1.sdk.apm.task;

import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.bean.UploadFileTaskExtraInfo;

import java.util.UUID;

/**
 * New tasks (status 0) with fresh ids.
 */
public class TaskFactory {

    public static Task createReportTask() {
        return create(1);
    }

    /**
     * fileType: 1 crash log, 2 block log, 3 ANR trace.
     */
    public static Task createUploadFileTask(int fileType) {
        // Upload tasks use type code 3 and report tasks use 1.
        Task task = create(3);
        task.taskInfo = new UploadFileTaskExtraInfo(fileType);
        return task;
    }

    private static Task create(int type) {
        Task task = new Task();
        task.id = UUID.randomUUID().toString();
        task.type = type;
        task.status = 0;
        return task;
    }
}
