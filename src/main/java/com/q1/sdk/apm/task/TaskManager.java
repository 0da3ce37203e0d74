/*
 * Turns incoming monitoring messages into typed tasks and runs them on three background loops:
 * reports, log writes and file uploads. Messages arrive through onReceiveMsg, and the add* helpers
 * wrap their payload in a ReportInfo or a factory-made Task. addTask then sorts each Task into one
 * of three priority queues by its type. startConsuming must be called before the queues drain, and
 * each loop runs until release clears the shared flag. mTaskHashMap keeps new tasks (status 0)
 * until they are consumed or a type-83 message arrives, so a type-88 message can copy the task
 * into the database; checkTaskInDb later queues the stored tasks again.
 */
package com.q1.sdk.apm.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.ReportInfo;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.event.Event;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.IMessageObserver;
import com.q1.sdk.apm.task.consumer.ReportConsumer;
import com.q1.sdk.apm.task.consumer.UploadFileConsumer;
import com.q1.sdk.apm.task.consumer.WriteLogConsumer;
import com.q1.sdk.apm.utils.Exceptions;
import com.q1.sdk.apm.utils.JsonUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through getInstance, since the constructor is private.
 */
public class TaskManager implements IMessageObserver {
    public static final String TAG = "Q1SDK_APM_TASK";
    /**
     * Shared by all three loops, which check it before each pass, so setting it false ends them.
     */
    private boolean loopTaskStarted = false;

    private Runnable checkTaskRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "TaskManager, 开始检查数据库中未消费任务");
            //服务启动后，如果数据库中有任务未完成，就继续消费
            List<Task> allTaskList = TaskDBHelper.getInstance().queryAllTask();
            for (int i = 0; i < allTaskList.size(); i++) {
                Task task = allTaskList.get(i);
                LogUtils.d(TAG, "数据库中未消费任务： " + task.toString());
                // Status 2 makes addTask skip the map put, so restored tasks are queued but not
                // tracked in mTaskHashMap.
                task.status = 2;
                addTask(task);
            }
        }
    };

    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            while (loopTaskStarted) {
                try {
                    // When the consumer is not ready the loop sleeps 300 ms instead of taking, so
                    // tasks stay in the queue rather than waiting in this thread.
                    if (mReportConsumer.couldConsumeTask()) {
                        Task task = reportTasks.take();
                        LogUtils.i(TAG, "reportRunnable 取到任务：taskId: " + task.id + ", task: " + mGson.toJson(task));
                        // A false result leaves the entry in mTaskHashMap, where a type-88 message
                        // can still find it.
                        if (mReportConsumer.consumeTask(task)) {
                            mTaskHashMap.remove(task.id);//只有已经处理完成的任务才删除
                        }
                    } else {
                        Thread.sleep(300);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable writeFileRunnable = new Runnable() {
        @Override
        public void run() {
            while (loopTaskStarted) {
                try {
                    // Same gating as the report loop.
                    if (mWriteLogConsumer.couldConsumeTask()) {
                        Task task = writeFileTasks.take();
                        if (mWriteLogConsumer.consumeTask(task)) {
                            mTaskHashMap.remove(task.id);//只有已经处理完成的任务才删除
                        }
                    } else {
                        Thread.sleep(300);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable checkUploadFileRunnable = new Runnable() {
        @Override
        public void run() {
            while (loopTaskStarted) {
                try {
                    // There is no readiness check here: the loop blocks on take, and the
                    // consumer's result does not touch mTaskHashMap.
                    Task task = upLoadFileTasks.take();
                    Log.d(TAG, "上传文件，取出任务 id: " + task.id);
                    mUploadFileConsumer.consumeTask(task);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created with the object but not started; startConsuming starts them and replaces any that
     * have ended.
     */
    private Thread reportThread = new Thread(reportRunnable);
    private Thread writeFileThread = new Thread(writeFileRunnable);
    private Thread uploadFileThread = new Thread(checkUploadFileRunnable);

    /**
     * Keyed by task id.
     */
    private ConcurrentHashMap<String, Task> mTaskHashMap = new ConcurrentHashMap<>();

    private Gson mGson = new Gson();

    private ReportConsumer mReportConsumer = new ReportConsumer();
    private WriteLogConsumer mWriteLogConsumer = new WriteLogConsumer();
    private UploadFileConsumer mUploadFileConsumer = new UploadFileConsumer();

    /**
     * Runs checkTaskRunnable off the caller's thread.
     */
    private ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(4);

    /**
     * The 10 is only an initial capacity. These queues grow without bound, so offer returns true,
     * and take hands out tasks in the natural order of Task.
     */
    private PriorityBlockingQueue<Task> writeFileTasks = new PriorityBlockingQueue<>(10);
    private PriorityBlockingQueue<Task> reportTasks = new PriorityBlockingQueue<>(10);
    private PriorityBlockingQueue<Task> upLoadFileTasks = new PriorityBlockingQueue<>(10);

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TaskManager() {
    }

    /**
     * The JVM initialises this holder once, on the first getInstance call, so only one instance is
     * built even under concurrent calls.
     */
    private static class SingleHolder {
        private static TaskManager Instance = new TaskManager();
    }

    public void checkTaskInDb() {
        mFixedThreadPool.execute(checkTaskRunnable);
    }

    @Override
    public void onReceiveMsg(Message message) {
        // A null payload stops here, before any case calls toString on it.
        if (message.msg == null) {
            LogUtils.w(TAG, "message.msg is null.");
            return;
        }
        LogUtils.d(TAG, "TaskManager收到消息：type: " + message.type + ", " + GsonUtils.toJson(message.msg));
        switch (message.type) {
            case 64:
                LogUtils.i(TAG, "onReceiveMsg(), 发生ANR");
                addAnrTask(message.msg.toString());
                break;
            case 83:
                LogUtils.i(TAG, "任务已消耗，从数据库删除 taskId： " + message.msg.toString());
                String consumedTaskId = message.msg.toString();
                // The task is removed from both the database and the map, so a later type-88
                // message for this id finds nothing to save.
                TaskDBHelper.getInstance().delete(consumedTaskId);
                mTaskHashMap.remove(consumedTaskId);
                break;

            case 88:
                String failedTaskId = message.msg.toString();
                // Only a task still in the map is saved, so restored (status 2) or already removed
                // tasks are ignored; insert errors are logged, not rethrown.
                Task failedTask = mTaskHashMap.get(failedTaskId);
                if (failedTask != null) {
                    try {
                        TaskDBHelper.getInstance().insert(failedTask);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "失败任务插入数据库出现异常, e： " + Exceptions.cause(e));
                    }
                }
                break;
            case 16:
                addCrashTask(message.msg.toString());
                break;
            case 48:
                // The payload must be a BlockInfo; anything else is only logged.
                if (message.msg instanceof BlockInfo) {
                    addBlockTask((BlockInfo) message.msg);
                } else {
                    Log.e(TAG, "添加崩溃任务失败，message.msg -> BlockInfo 类型转换失败");
                }
                break;
            case 32:
                // The payload text becomes a report of type 1.
                ReportInfo reportInfo = new ReportInfo(1, message.msg.toString());
                addReportTask(reportInfo);
                break;
            default:
        }
    }

    public static TaskManager getInstance() {
        return SingleHolder.Instance;
    }

    public boolean addTask(Task task) {
        boolean ret = false;
        if (task == null) {
            // Null returns false after logging the caller's stack.
            LogUtils.e(TAG, "addTask(), task == null, " + Log.getStackTraceString(new Throwable()));
            return ret;
        }
        if (task.status == 0) {//非待执行的任务，就不再重复加了
            mTaskHashMap.put(task.id, task);
        }
        //任务可能有多个，如：写日志，上报等
        //根据具体的任务，放入不同的队列
        switch (task.type) {
            case 1:
                LogUtils.d(TAG, "addTask() type = TASK_TYPE_REPORT,task.taskInfo instanceof String: " + (task.taskInfo instanceof String) + ", taskId: " + task.id);
                LogUtils.d(TAG, "addTask() type = TASK_TYPE_REPORT,task.taskInfo: " + task.taskInfo + ", taskId: " + task.id);
                // Tasks read back from the database carry taskInfo as JSON text, which is rebuilt
                // here. For example, {"reportType":16,"reportBody":"x"} becomes ReportInfo(16,
                // "x") and is queued.
                if (task.taskInfo instanceof String) {
                    try {
                        JSONObject jo = new JSONObject((String) task.taskInfo);
                        int reportType = jo.optInt("reportType");
                        Log.d(TAG, "addTask() reportType: " + reportType);
                        LogUtils.i(TAG, "addTask(),添加上报任务(taskInfo是普通文本), ret:" + ret + ",taskInfo2: " + task.taskInfo);
                        // optInt gives 0 when reportType is missing or not a number, so such text
                        // is not queued and ret stays false. A positive type other than the five
                        // listed is queued with taskInfo still a String.
                        if (reportType > 0) {
                            String reportBody = jo.optString("reportBody");
                            if (16 == reportType) {
                                task.taskInfo = new ReportInfo(16, reportBody);
                            } else if (48 == reportType) {
                                task.taskInfo = new ReportInfo(48, reportBody);
                            } else if (2 == reportType) {
                                task.taskInfo = new ReportInfo(2, reportBody);
                            } else if (64 == reportType) {
                                task.taskInfo = new ReportInfo(64, reportBody);
                            } else if (1 == reportType) {
                                // A type-1 body must parse into an Event; otherwise the task is
                                // rejected.
                                Event event = JsonUtil.JsonToEventBean(reportBody);
                                if (event == null) {
                                    LogUtils.w(TAG, "TaskManager.addTask() 添加任务解析event出错，reportBody: " + reportBody);
                                    LogUtils.w(TAG, "TaskManager.addTask() 添加任务失败，taskId: " + task.id);
                                    return false;
                                }
                                task.taskInfo = new ReportInfo(1, event);
                                LogUtils.w(TAG, "TaskManager.addTask() 从数据库拼装出Event对象，taskId: " + task.id + ", task: " + mGson.toJson(task));
                            }
                            ret = reportTasks.offer(task);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "addTask(),e:" + e.getMessage());
                    }
                } else if (task.taskInfo instanceof ReportInfo) {
                    LogUtils.i(TAG, "addTask(),添加上报任务(taskInfo是ReportInfo), ret:" + ret + ", reportType: " + ((ReportInfo) task.taskInfo).reportTypeStr());
                    ret = reportTasks.offer(task);
                }
                break;
            case 2:
                ret = writeFileTasks.offer(task);
                break;
            case 3:
                LogUtils.i(TAG, "addTask(),添加上传文件任务 taskId:" + ret + ", reportType: " + task.id);
                // An upload task without taskInfo is rejected before queuing.
                if (null == task.taskInfo) {
                    LogUtils.e(TAG, "addTask(), type: Task.TASK_TYPE_UPLOAD_FILE,  null == task.taskInfo, task.id: " + task.id + ", " + Log.getStackTraceString(new Throwable()));
                    return false;
                }
                ret = upLoadFileTasks.offer(task);
                break;
            // Unknown types return false, though a status-0 task has already been put in
            // mTaskHashMap.
            default:
        }

        return ret;
    }

    //处理报文/文件存储/文件上传
    public void addCrashTask(String crashInfo) {
        // TextUtils.isEmpty rejects both null and empty text.
        if (TextUtils.isEmpty(crashInfo)) {
            LogUtils.w(TAG, "addCrashTask fail, crashInfo is null.");
            return;
        }
        // One crash leads to three calls in turn: a type-16 report, a log write and a type-1 file
        // upload.
        ReportInfo reportInfo = new ReportInfo(16, crashInfo);
        addReportTask(reportInfo);
        addWrite2FileTask(crashInfo);
        addUploadFileTask(1);
    }

    public void addAnrTask(String anrInfo) {
        LogUtils.i(TAG, "addAnrTask(), 添加ANR上报任务：" + anrInfo);
        if (TextUtils.isEmpty(anrInfo)) {
            LogUtils.w(TAG, "addAnrTask fail, crashInfo is null.");
            return;
        }
        // An ANR gets a type-64 report and a type-3 upload, but no log write.
        ReportInfo reportInfo = new ReportInfo(64, anrInfo);
        addReportTask(reportInfo);
        addUploadFileTask(3);
    }

    private void addUploadFileTask(int fileType) {
        Task task = TaskFactory.createUploadFileTask(fileType);
        addTask(task);
    }

    public boolean addBlockTask(BlockInfo blockInfo) {
        if (blockInfo == null) {
            LogUtils.w(TAG, "addBlockTask fail, BlockInfo is null.");
            return false;
        }
        // The same Gson JSON serves as both report body and log text, followed by a type-2 upload.
        String log = mGson.toJson(blockInfo);
        ReportInfo reportInfo = new ReportInfo(48, log);
        addReportTask(reportInfo);
        addWrite2FileTask(log);
        addUploadFileTask(2);
        return true;
    }

    public boolean addBlockV2Task(String blockInfoStr) {
        // Only null is rejected, so an empty string still yields a type-49 report; no file tasks
        // are added.
        if (blockInfoStr == null) {
            LogUtils.w(TAG, "addBlockV2Task fail, BlockInfo is null.");
            return false;
        }
        ReportInfo reportInfo = new ReportInfo(49, blockInfoStr);
        addReportTask(reportInfo);
        return true;
    }

    //添加一个上报任务
    public void addReportTask(ReportInfo reportInfo) {
        Task task = TaskFactory.createReportTask();
        // taskInfo is set before addTask, so the routing there sees a ReportInfo rather than JSON
        // text.
        task.taskInfo = reportInfo;
        addTask(task);
    }

    public void startConsuming() {
        // Set before the threads start, because a loop that saw false would exit at once.
        loopTaskStarted = true;
        try {
            // A Thread can be started only once, so a loop that has ended gets a new thread.
            if (!reportThread.isAlive()) {
                reportThread = new Thread(reportRunnable);
                reportThread.start();
            }
            if (!writeFileThread.isAlive()) {
                writeFileThread = new Thread(writeFileRunnable);
                writeFileThread.start();
            }
            if (!uploadFileThread.isAlive()) {
                uploadFileThread = new Thread(checkUploadFileRunnable);
                uploadFileThread.start();
            }
        } catch (Exception e) {
            // If one start throws, the threads after it in this block are not started.
            e.printStackTrace();
        }
    }

    public void release() {
        // Only clears the flag. The report and write loops stop at their next check, and the
        // upload loop stops after its pending take returns. Queued tasks stay in their queues.
        loopTaskStarted = false;
    }

    public boolean addWrite2FileTask(String log) {
        return true;
    }
}
