/*
 * Upload hook for the Flog data hub: upload receives the path of a finished log file. When
 * GlobalConfig has log upload on, it zips the file and sends it through FileUploader. On success
 * it records the file with task id 0 and deletes both the zip and the original. Failures are
 * logged with report false and leave the original file alone.
 */
package com.q1.sdk.apm.log;

import com.q1.common.util.FileUtils;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.fileserver.FileUploader;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.File;

/**
 * Takes the finished log files Flog hands over. When the remote config turns log upload on (logUpLoading 1)
 * the file is zipped beside its directory, uploaded, recorded as a log upload (source type 1) and deleted;
 * otherwise, or when the upload fails, the file stays where it is (for the server's log-upload tasks, and handed
 * over again at the next start).
 */
public class UploadImp implements com.iget.datatranshub.callback.IUploadImp {
    private static final String TAG = "Q1SDK_APM_LogUpload";
    private static final int SOURCE_TYPE_LOG = 1;

    @Override
    public void upload(final String filePath) {
        if (GlobalConfig.getConfigBean().logUpLoading != 1) {
            LogUtils.i(TAG, "upload(), 日志上传未开启, 保留文件: " + filePath);
            return;
        }
        final File file = new File(filePath);
        // getParent() has no trailing separator, so the zip is placed next to the directory. For
        // example, parent /a/log and time 1000 give /a/log1000.zip.
        final String zipPath = file.getParent() + System.currentTimeMillis() + ".zip";
        try {
            ZipUtils.toZip(new String[]{filePath}, zipPath, true);
        } catch (Exception e) {
            LogUtils.w(TAG, "upload(), zip failed: " + e.getMessage(), false);
            // A zip failure keeps the original file, and the warning is not reported.
            return;
        }
        new FileUploader().uploadFile(zipPath, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                FileUtils.deleteFile(new File(zipPath));
                new UploadFileAPI().reportUploadResult(SOURCE_TYPE_LOG, fileUrl, 0L);
                // The source log is deleted only after a successful upload has been sent for
                // recording. On failure it stays on disk.
                FileUtils.deleteFile(file);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                FileUtils.deleteFile(new File(zipPath));
                LogUtils.w(TAG, "upload() failed, " + errorCode + " " + errorMsg + ", file: " + filePath, false);
            }
        });
    }
}
