/*
 * Every request goes through post, which builds the URL with Router.makeUrl for a command and
 * enqueues an OkHttp POST of the form fields. baseParams supplies appId and uuid to each call.
 * queryLogUploadTasks drives the work: its answer runs doTask for each task on the HTTP thread.
 * doTask zips the files, uploads them with FileUploader and then calls reportUploadResult and
 * updateTaskStatus, whose answers are only logged. No request is retried; a failed task is
 * reported to the server as status 2 with a reason.
 */
package com.q1.sdk.apm.fileserver;

import com.google.gson.Gson;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.Exceptions;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The server's log-upload tasks and the upload records. queryLogUploadTasks asks for the tasks of this app and
 * device; for each, the log files of its days (UploadTaskUtils) are zipped, uploaded, recorded (source type 1,
 * with the task id) and the task is marked done (status 1), or failed (status 2) when there is no file or the
 * upload fails. Answers are {"succeed":bool,"errorCode":int,"message":...,"result":...}.
 */
public class UploadFileAPI {
    private static final String TAG = "Q1SDK_APM_UPLOAD";
    private static final int SOURCE_TYPE_LOG = 1;
    private static final int STATUS_DONE = 1;
    private static final int STATUS_FAILED = 2;

    /** One task of the server: upload the logs written from startTime to endTime (seconds). */
    static class LogUploadTask {
        long taskId;
        long startTime;
        long endTime;
    }

    /**
     * Gson fills these fields by name, so they must match the keys of the answer.
     */
    static class TaskListRsp {
        boolean succeed;
        int errorCode;
        String message;
        List<LogUploadTask> result;
    }

    public void queryLogUploadTasks() {
        post(Router.Cmd.QueryLogUploadTask, baseParams(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w(TAG, "queryLogUploadTasks() failed, " + Exceptions.cause(e), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                TaskListRsp rsp = null;
                try {
                    // Any parse error leaves rsp null and is handled like a non-200 answer.
                    rsp = response.code() == 200 ? new Gson().fromJson(body, TaskListRsp.class) : null;
                } catch (Exception e) {
                    LogUtils.w(TAG, "queryLogUploadTasks(), " + Exceptions.cause(e), false);
                }
                if (rsp == null || !rsp.succeed || rsp.result == null) {
                    LogUtils.w(TAG, "queryLogUploadTasks(), " + response.code() + " " + body, false);
                    return;
                }
                // The parsed task list is reported as JSON before any task starts.
                BcReporterHelper.queryUploadFileTaskSuc(GsonUtils.toJson(rsp.result));
                // Tasks run one after another on this callback's thread. Zipping is synchronous,
                // while each upload is enqueued and finishes later.
                for (LogUploadTask task : rsp.result) {
                    doTask(task);
                }
            }
        });
    }

    /**
     * Records an uploaded file: sourceType 1 log, 2 crash, 4 block or ANR; taskId 0 when no server task asked for it.
     */
    public void reportUploadResult(int sourceType, String fileUrl, long taskId) {
        Map<String, Object> params = baseParams();
        params.put("sourceType", sourceType);
        params.put("fileUrl", fileUrl);
        params.put("taskId", taskId);
        post(Router.Cmd.AddUploadRecord, params, logAnswer("reportUploadResult()"));
    }

    /**
     * Status 1 means done and 2 means failed. The message is empty on success and holds the error
     * text or "no log file" on failure.
     */
    private void updateTaskStatus(long taskId, int status, String message) {
        Map<String, Object> params = baseParams();
        params.put("taskId", taskId);
        params.put("status", status);
        params.put("message", message);
        post(Router.Cmd.UpdateTaskStatus, params, logAnswer("updateTaskStatus()"));
    }

    private void doTask(final LogUploadTask task) {
        // startTime and endTime are passed on unchanged to pick the log files. An empty list fails
        // the task at once without any upload.
        List<String> files = UploadTaskUtils.queryTargetLogFiles(task.startTime, task.endTime);
        if (files.isEmpty()) {
            updateTaskStatus(task.taskId, STATUS_FAILED, "no log file");
            return;
        }
        // There is one zip per task id; for example, task 42 gives <logDir>/log/task_42.zip, so
        // running the same task again reuses that path.
        final String zipPath = LogUtils.logDir + File.separator + "log" + File.separator + "task_" + task.taskId + ".zip";
        try {
            ZipUtils.toZip(files.toArray(new String[0]), zipPath, true);
        } catch (Exception e) {
            // A zip error fails the task with the cause text of the exception.
            updateTaskStatus(task.taskId, STATUS_FAILED, Exceptions.cause(e));
            return;
        }
        new FileUploader().uploadFile(zipPath, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                // The zip is removed in both outcomes, and the log files it was made from stay in
                // place.
                new File(zipPath).delete();
                reportUploadResult(SOURCE_TYPE_LOG, fileUrl, task.taskId);
                updateTaskStatus(task.taskId, STATUS_DONE, "");
                // getName only reads the path string, so it still gives task_<id>.zip after the
                // delete above.
                BcReporterHelper.fileUploadSuc(BcReporterHelper.FileTypeLog, new File(zipPath).getName());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                new File(zipPath).delete();
                updateTaskStatus(task.taskId, STATUS_FAILED, errorCode + " " + errorMsg);
                BcReporterHelper.fileUploadFail(BcReporterHelper.FileTypeLog, new File(zipPath).getName());
            }
        });
    }

    /**
     * A fresh map is made per call, so callers add their own fields without touching other
     * requests. A missing uuid is sent as an empty value.
     */
    private static Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", MetaUtils.appId());
        Object uuid = Properties.getParam("uuid");
        params.put("uuid", uuid == null ? "" : uuid);
        return params;
    }

    /**
     * A bad URL is only logged here, and the callback is never called in that case.
     */
    private static void post(Router.Cmd cmd, Map<String, Object> params, Callback callback) {
        String url = Router.makeUrl(cmd);
        try {
            OkHttpUtils.post().url(url).params(params).build().call().enqueue(callback);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, cmd + ", url: " + url + ", " + Exceptions.cause(e), false);
        }
    }

    /**
     * Callback for answers that need no handling. Failures are logged with report false, and
     * answers are logged with their code and body.
     */
    private static Callback logAnswer(final String what) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w(TAG, what + " failed, " + Exceptions.cause(e), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                LogUtils.i(TAG, what + ", " + response.code() + " " + body);
            }
        };
    }
}
