/*
 * SQLite store for tasks that are kept for another try, reached through a lazily made singleton.
 * insert writes a Task row keyed by id and replaces any row that has the same id. delete removes a
 * row by id, and queryAllTask reads every row back into Task objects. On the way in, infoText
 * flattens taskInfo to text, and it comes back only as a String, so callers must parse it again.
 * Read and delete failures are logged and swallowed, while insert failures reach the caller.
 */
package com.q1.sdk.apm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;
import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.ReportInfo;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.Exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks kept for a later try. taskInfo is stored as text: a report as {"reportType":int,"reportBody":String}
 * (an Event body as its JSON), anything else as its JSON; queryAllTask gives it back as that text.
 */
public class TaskDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "Q1SDK_APM_TASK";
    private static final String DB_NAME = "q1_apm_task.db";
    private static final String TABLE = "tasks";

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile TaskDBHelper instance;

    private TaskDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Q1InitProvider.context is read only on the first call, and the helper keeps whatever context
     * was set at that moment.
     */
    public static TaskDBHelper getInstance() {
        if (instance == null) {
            synchronized (TaskDBHelper.class) {
                if (instance == null) {
                    instance = new TaskDBHelper(Q1InitProvider.context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Schema version 1, with id as the text primary key. onUpgrade is empty, so raising the
        // version passed to super would leave the old table unchanged.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, type INTEGER, status INTEGER, "
                + "priority INTEGER, task_info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(Task task) {
        ContentValues values = new ContentValues();
        values.put("id", task.id);
        values.put("type", task.type);
        values.put("status", task.status);
        values.put("priority", task.priority);
        values.put("task_info", infoText(task.taskInfo));
        // CONFLICT_REPLACE means a task whose id already exists overwrites the old row instead of
        // failing. A database error here is not caught.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String taskId) {
        try {
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{taskId});
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "TaskDBHelper.delete(), " + Exceptions.cause(e));
        }
    }

    public List<Task> queryAllTask() {
        List<Task> tasks = new ArrayList<>();
        // There is no selection or order, so every row comes back in the order SQLite returns it.
        // On an error, the rows read so far are still returned.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                task.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                task.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                task.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
                // The column is text, so taskInfo is now a String whatever type it held when it
                // was inserted.
                task.taskInfo = cursor.getString(cursor.getColumnIndexOrThrow("task_info"));
                tasks.add(task);
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "TaskDBHelper.queryAllTask(), " + Exceptions.cause(e));
        }
        return tasks;
    }

    /**
     * A String is stored unchanged. For example, a ReportInfo with type 2 and body "{...}" becomes
     * {"reportType":2,"reportBody":"{...}"}. A non-String body is first turned into JSON text by
     * GsonUtils and then stored as a string value.
     */
    private static String infoText(Object taskInfo) {
        if (taskInfo instanceof String) {
            return (String) taskInfo;
        }
        if (taskInfo instanceof ReportInfo) {
            ReportInfo reportInfo = (ReportInfo) taskInfo;
            JsonObject json = new JsonObject();
            json.addProperty("reportType", reportInfo.reportType);
            json.addProperty("reportBody", reportInfo.reportBody instanceof String
                    ? (String) reportInfo.reportBody : GsonUtils.toJson(reportInfo.reportBody));
            return json.toString();
        }
        return GsonUtils.toJson(taskInfo);
    }
}
