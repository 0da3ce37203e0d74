/*
 * Stores pending report events in a local SQLite table so they can be read back later and removed
 * by id. getInstance creates one adapter lazily for each context returned by ContextManager. Every
 * insert, delete and query synchronizes on that adapter's helper, so they do not interleave.
 * Insert and delete log or swallow database errors instead of throwing them.
 */
package com.q1.common.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.q1.common.app.ContextManager;
import com.q1.common.reporter.entity.EventDBEntity;
import com.q1.common.util.CommLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseAdapter {

    private static final String DATABASE_NAME = "q1sdk_android.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the events table, which discards any
     * stored rows.
     */
    private static final int DB_VERSION = 1;

    /**
     * Table names are kept in this enum so the create statement and the queries use the same name.
     */
    public enum Table {
        EVENTS("events"), ;

        private final String mTableName;

        Table(String tableName) {
            mTableName = tableName;
        }

        public String getName() {
            return mTableName;
        }
    }

    // Creates the events table
    private static final String CREATE_EVENTS_TABLE = "CREATE TABLE " + Table.EVENTS.getName() +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, data TEXT NOT NULL, create_at LONG NOT NULL)";

    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";
    private static final String KEY_CREATED_AT = "create_at";

    /**
     * Keyed by context, so a different context from ContextManager gets its own adapter and
     * helper. Access is guarded by synchronizing on the map itself.
     */
    private static final Map<Context, DatabaseAdapter> sInstances;

    private final DatabaseHelper mDb;

    static {
        sInstances = new HashMap<Context, DatabaseAdapter>();
    }

    public static DatabaseAdapter getInstance() {
        synchronized (sInstances) {
            DatabaseAdapter ret;
            Context context = ContextManager.getContext();
            if (!sInstances.containsKey(context)) {
                ret = new DatabaseAdapter(context);
                sInstances.put(context, ret);
            } else {
                ret = sInstances.get(context);
            }

            return ret;
        }
    }

    DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    DatabaseAdapter(Context context, String databaseName) {
        mDb = new DatabaseHelper(context, databaseName);
    }

    //插入数据
    public boolean insert(String url, byte[] data) {
        String table = Table.EVENTS.getName();

        SQLiteDatabase db;
        try {
            try {
                synchronized (mDb) {
                    db = mDb.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_URL, url);
                    cv.put(KEY_DATA, data);
                    cv.put(KEY_CREATED_AT, System.currentTimeMillis());
                    db.insert(table, null, cv);
                }
            } catch (SQLiteException e) {
                CommLogUtils.e("database add data failed, error msg :" + e.getMessage());
                // After a SQLite error the helper is closed; the next getWritableDatabase call
                // opens the database again.
                mDb.closeDatabase();
            }
        } catch (Throwable e) {
            // 插入失败时忽略
        }
        return false;
    }

    //删除该id的所有上报数据
    public void delete(int id) {
        try {
            synchronized (mDb) {
                SQLiteDatabase db = mDb.getWritableDatabase();
                // A null database is turned into an exception so it is logged through the same
                // path as other delete failures.
                if (db == null) {
                    throw new SQLiteException("getWritableDatabase() is null");
                }
                // Only the row with this primary key is removed; an id with no matching row
                // deletes nothing and is not reported.
                db.delete(Table.EVENTS.getName(), "id=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            CommLogUtils.e("database delete id(" + id + ") failed, error msg :" + e.getMessage());
            e.printStackTrace();
        }
    }

    //初始化检索数据库已存在的内容
    public List<EventDBEntity> queryHistoryList() {

        List<EventDBEntity> events = new ArrayList<EventDBEntity>();
        synchronized (mDb) {
            // This call sits outside the try, so an error while opening the database reaches the
            // caller instead of returning an empty list.
            SQLiteDatabase db = mDb.getWritableDatabase();
            if (db == null) {
                return events;
            }

            Cursor eventCursor = null;
            try {
                eventCursor = db.query(Table.EVENTS.getName(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                // Rows are read in whatever order the query returns them, since there is no ORDER
                // BY. If an error happens partway, the rows read so far are returned.
                if (eventCursor.getCount() > 0) {
                    eventCursor.moveToFirst();
                    for (int i = 0; i < eventCursor.getCount(); i++) {
                        EventDBEntity event = new EventDBEntity();
                        // These indexes follow the column order of CREATE_EVENTS_TABLE, because
                        // the query passes a null projection: 0 is id, 1 url, 2 data and 3
                        // create_at.
                        event.setId(eventCursor.getInt(0));
                        event.setUrl(eventCursor.getString(1));
                        event.setData(eventCursor.getBlob(2));
                        event.setCreate_at(eventCursor.getLong(3));
                        events.add(event);
                        eventCursor.moveToNext();
                    }
                }
                eventCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 其余错误时返回已读取的内容
            } finally {
                if (eventCursor != null) {
                    eventCursor.close();
                }
            }
            return events;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        //传入数据库名即可生成该数据库
        public DatabaseHelper(Context context, String databaseName) {
            // A null cursor factory uses the default cursors, and DB_VERSION decides whether
            // onCreate or onUpgrade runs.
            super(context, databaseName, null, DB_VERSION);
        }

        //关闭数据库
        void closeDatabase() {
            close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(CREATE_EVENTS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
        }
    }
}
