/*
 * Holds only the upload kind code for an upload-file task.
 */
package com.q1.sdk.apm.bean;

/**
 * What an upload-file task uploads. uploadType: 1 crash log, 2 block log, 3 ANR trace.
 */
public class UploadFileTaskExtraInfo {
    public int uploadType;

    public UploadFileTaskExtraInfo(int uploadType) {
        this.uploadType = uploadType;
    }
}
