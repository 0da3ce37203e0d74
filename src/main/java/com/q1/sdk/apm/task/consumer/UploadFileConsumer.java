/*
 * Zips the newest crash, block or ANR log file and uploads it, with crash and block uploads capped
 * per day. consumeTask removes the task from the database and turns a JSON string payload into
 * UploadFileTaskExtraInfo. It then asks checkRecord whether today's counter still allows an upload
 * before calling uploadFile. The counters live in MMKV under day-based keys such as
 * "<day>_crash_upload". checkRecord only reads them, and saveRecord increments them from the
 * upload success callback, so only successful uploads use up the quota.
 */
package com.q1.sdk.apm.task.consumer;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.q1.common.util.FileUtils;
import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.bean.UploadFileTaskExtraInfo;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.fileserver.FileUploader;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.fileserver.UploadTaskUtils;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.matrix.helper.MatrixHelper;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.utils.MmkvUtils;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.File;
import java.util.Arrays;

public class UploadFileConsumer implements ITaskConsumer {
    private final String TAG = "Q1SDK_APM_Upload";

    private final String LastUploadCrashLogTime = "LastUploadCrashLogTime";
    /**
     * Block uploads store their last-upload time under the same key as crash uploads, so whichever
     * upload succeeds last overwrites the other's timestamp.
     */
    private final String LastUploadBlockLogTime = LastUploadCrashLogTime;
    private final String PreUploadBlockCountKey = "";
    private final String PreUploadCrashCountKey = "";

    private int spaceTime = 15 * 60 * 1000;
    /**
     * Cap checked in checkRecord: the first crash upload of a day passes at count 0. Once
     * saveRecord raises the count to 1, later crash tasks that day are refused.
     */
    private final int DayMaxTimes = 1;

    @Override
    public boolean consumeTask(Task task) {
        //如果上传，任务被消费过，而不删除的话，可能会被多次消费；直接删除吧
        TaskDBHelper.getInstance().delete(task.id);

        //taskInfo 为String时需要先解析
        if (task.taskInfo instanceof String) {
            try {
                // The parsed object replaces the string on the task itself, so checkRecord,
                // uploadFile and saveRecord can cast taskInfo directly.
                task.taskInfo = GsonUtils.toBean(task.taskInfo.toString(), UploadFileTaskExtraInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Q1SDK_APM", "上传文件出错," + e.getMessage());
                // A parse failure is published on the ordinary message bus and ends consumption;
                // the task was already deleted above, so it is not picked up again.
                MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "上传文件出错," + e.getMessage()));
                return false;
            }
        }
        Log.d(TAG, "--------UploadLogFileConsumer 开始消费任务 id: " + task.id);

        // Any payload that is still not an UploadFileTaskExtraInfo after parsing is rejected here.
        if (task.taskInfo == null || !(task.taskInfo instanceof UploadFileTaskExtraInfo)) {
            LogUtils.e("Q1SDK_APM", "UploadFileConsumer, customTask() task数据有问题, taskId: " + task.id
                    + ", task.taskInfo == null:" + (task.taskInfo == null));
            return false;
        }

        // A task refused by the daily quota is deleted and never reaches uploadFile.
        if (!checkRecord(task)) {
            TaskDBHelper.getInstance().delete(task.id);
            return false;
        }

        uploadFile(task);
        // consumeTask returns false on every path, and the boolean from uploadFile is ignored.
        return false;
    }

    /**
     * Returns whether today's quota allows this upload. uploadType 1 maps to crash and 2 to block;
     * every other type, ANR included, passes without any count.
     */
    private boolean checkRecord(Task task) {
        UploadFileTaskExtraInfo extraInfo = (UploadFileTaskExtraInfo) (task.taskInfo);
        int uploadType = extraInfo.uploadType;
        String uploadCountKey = "";
        String crashType = "";
        switch (uploadType) {
            case 1:
                crashType = "crash";
                // The key is the day string plus a suffix, so each new day starts from the default
                // count of 0.
                String date = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis());
                uploadCountKey = date + "_crash_upload";
                break;
            case 2:
                crashType = "block";
                uploadCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_" + "block" + "_upload";
                break;
            case 3:
                return true;
            default:
                return true;
        }

        long lastUploadTime = 0L;
        if (!TextUtils.isEmpty(LastUploadCrashLogTime)) {
            lastUploadTime = MmkvUtils.getInstance().getLong(LastUploadCrashLogTime);
        } else {
            return true;
        }

        int uploadTimes = MmkvUtils.getInstance().getInt(uploadCountKey, 0);
        // The current count is published before the comparison, whether or not the task is then
        // refused.
        MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "今天已上传次数： " + uploadTimes + ",uploadCountKey: " + uploadCountKey));
        if (uploadTimes >= DayMaxTimes) {
            Log.d(TAG, "今天已经上传过" + DayMaxTimes + "次 " + crashType + " 日志了 id: " + task.id);
            MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(87, "今天已经上传过" + DayMaxTimes + "次 " + crashType + " 日志了 id: " + task.id));
            return false;
        }

        return true;
    }


    /**
     * 上传文件
     */
    public boolean uploadFile(final Task task) {
        final String fileDir;
        final int sourceType;
        final String uploadType;
        UploadFileTaskExtraInfo extraInfo = (UploadFileTaskExtraInfo) (task.taskInfo);
        int type = extraInfo.uploadType;
        // Each type picks a label, a source directory and the source type later passed to
        // reportUploadResult: crash 2, block and anr 4. Unknown types get empty values and 0.
        switch (type) {
            case 1:
                uploadType = "crash";
                fileDir = LogUtils.logDir + File.separator + "data" + File.separator + "crash_log";
                sourceType = 2;//crash 日志2，block 日志是4
                break;
            case 2:

                uploadType = "block";
                fileDir = LogUtils.logDir + File.separator + "data" + File.separator + "block_log";
                sourceType = 4;
                break;
            case 3:
                uploadType = "anr";
                // ANR traces come from the Matrix trace folder in the app's external documents
                // directory rather than from the log directory.
                fileDir = Q1InitProvider.context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MatrixHelper.MATRIX_TRACE_DIR;
                sourceType = 4;
                break;
            default:
                uploadType = "";
                fileDir = "";
                sourceType = 0;
                break;
        }

        Log.d(TAG, "开始上传，fileDir:" + fileDir + ", taskId: " + task.id);
        try {
            // Pauses the calling thread for 500 ms; an interrupt is only printed and the upload
            // carries on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File fileDirectory = new File(fileDir);
        // A missing directory skips the upload but still returns true; only an empty directory
        // returns false.
        if (fileDirectory.exists() && fileDirectory.isDirectory()) {
            File[] files = fileDirectory.listFiles();
            if (files.length == 0) {
                return false;
            }
            // fileDir has no trailing separator, so the zip is created beside the directory, e.g.
            // .../data/crash_log<millis>.zip, and is not picked up by a later listing of that
            // directory.
            String zipFileName = fileDir + TimeSync.currentTimeMillis() + ".zip";

            String[] filesPath = new String[1];
            // Only the last entry, the newest file, is zipped; listFiles gives no order, so they
            // are sorted by time first.
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            filesPath[0] = files[files.length - 1].getAbsolutePath();
            try {
                ZipUtils.toZip(filesPath, zipFileName, true);
                // All bookkeeping happens in the callbacks. Success records the quota, deletes the
                // zip and reports the file URL. Failure reports the failure and publishes a
                // Message with code 83 and the task id.
                new FileUploader().uploadFile(zipFileName, new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String fileUrl) {
                        Log.d(TAG, "上传成功，fileUrl:" + fileUrl + ", taskId: " + task.id);
                        saveRecord(task);
                        FileUtils.deleteFile(new File(zipFileName));
                        new UploadFileAPI().reportUploadResult(sourceType, fileUrl, 0L);
                        BcReporterHelper.fileUploadSuc(uploadType, fileDir);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.d(TAG, "上传失败, errorMsg: " + errorMsg + ", taskId: " + task.id);
                        BcReporterHelper.fileUploadFail(uploadType, fileDir);
                        MsgPublisher.get().with(MsgPublisher.Module.ORDINARY).publishMsg(new Message(83, task.id));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to zip or to start the upload is logged with the cause's message when
                // there is one, and the method still returns true.
                Log.e(TAG, "uploadFile(), Exception" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()) + ", taskId: " + task.id);
            }
        }
        return true;
    }

    /**
     * Runs only after a successful upload and advances the same day keys that checkRecord reads,
     * so both must build the keys identically.
     */
    private void saveRecord(Task task) {
        UploadFileTaskExtraInfo extraInfo = (UploadFileTaskExtraInfo) task.taskInfo;
        Log.d(TAG, "saveRecord(), extraInfo.uploadType: " + extraInfo.uploadType);
        switch (extraInfo.uploadType) {
            case 1:
                String date = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis());
                //完整的key
                final String uploadCrashCountKey = date + "_crash_upload";
                MmkvUtils.getInstance().put(LastUploadCrashLogTime, TimeSync.currentTimeMillis());
                int count = MmkvUtils.getInstance().getInt(uploadCrashCountKey, 0);

                Log.d(TAG, "saveRecord(), uploadCrashCountKey: " + count);
                MmkvUtils.getInstance().put(uploadCrashCountKey, count + 1);
                Log.d(TAG, "saveRecord(), PreUploadCrashCountKey: " + PreUploadCrashCountKey + ", uploadCrashCountKey" + uploadCrashCountKey);
                // This branch runs only when PreUploadCrashCountKey is non-empty and differs from
                // today's key. It looks up the previous counter key stored under it, removes that
                // counter, and stores today's key in its place.
                if (!TextUtils.isEmpty(PreUploadCrashCountKey) && !uploadCrashCountKey.equals(PreUploadCrashCountKey)) {
                    //必须日期不同
                    String preCrashKey = MmkvUtils.getInstance().getString(PreUploadCrashCountKey);
                    Log.d(TAG, "saveRecord(), 开始删除旧的key, preCrashKey: " + preCrashKey);
                    // The value stored under the previous-key entry is itself a counter key, and
                    // that counter is what gets removed.
                    MmkvUtils.getInstance().remove(preCrashKey);
                    MmkvUtils.getInstance().put(PreUploadCrashCountKey, uploadCrashCountKey);
                }
                break;
            case 2:
                final String uploadBlockCountKey = UploadTaskUtils.getDayStr(TimeSync.currentTimeMillis()) + "_" + "block" + "_upload";
                MmkvUtils.getInstance().put(LastUploadBlockLogTime, TimeSync.currentTimeMillis());
                int blockCount = MmkvUtils.getInstance().getInt(uploadBlockCountKey, 0);
                Log.d(TAG, "saveRecord(), uploadBlockCountKey 取出count: " + blockCount + ",uploadBlockCountKey: " + uploadBlockCountKey);
                MmkvUtils.getInstance().put(uploadBlockCountKey, blockCount + 1);
                // The count is read back only to log the stored value.
                int afterCount = MmkvUtils.getInstance().getInt(uploadBlockCountKey, 0);
                Log.d(TAG, "saveRecord(), afterCount: " + afterCount + ",uploadBlockCountKey: " + uploadBlockCountKey);
                if (!TextUtils.isEmpty(PreUploadBlockCountKey) && !uploadBlockCountKey.equals(PreUploadBlockCountKey)) {
                    String preBlockKey = MmkvUtils.getInstance().getString(PreUploadBlockCountKey);
                    MmkvUtils.getInstance().remove(preBlockKey);
                    MmkvUtils.getInstance().put(PreUploadBlockCountKey, uploadBlockCountKey);
                }
                break;
            // ANR uploads record nothing here, matching checkRecord, which never limits them.
            case 3:
                break;
            default:
                break;
        }

    }


    @Override
    public boolean couldConsumeTask() {
        return true;
    }
}
