/*
 * Stores pay orders in one SQLite table and reads them back as PayOrderInfo objects. The usual
 * entry point is a lazily created shared instance, built on the application held by Q1Sdk,
 * although the constructor is public. Update and delete find rows by orderNo. Both query methods
 * scan every row and filter in Java, reading columns by position, so the column order in the
 * create statement must stay fixed. The write methods catch and log every exception, so callers
 * get no failure signal.
 */
package com.q1.sdk.abroad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayOrderInfo;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper dbHelper;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating a helper. Q1Sdk must already
     * hold an application before the first call.
     */
    public static DBHelper getInstance() {
        if (dbHelper == null) {
            synchronized (DBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new DBHelper(Q1Sdk.sharedInstance().getApplication());
                }
            }
        }

        return dbHelper;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String DATABASE_NAME = "q1sdk.db";
    /**
     * The database stays at version 1 and onUpgrade is empty. Raising this number would run
     * onUpgrade, which leaves the existing table as it was.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "orderInfo";

    /**
     * The column order fixes the cursor indexes used by both queries: 0 id, 1 orderNo, 2 params
     * (PayParams as JSON), 3 extra, 4 createTime, 5 payStatus, 6 platformOrderId, 7
     * platformOriginalJson, 8 platformSignature.
     */
    private static final String CREATE_CacheTABLE = "create table " + TABLE_NAME + "(" +
            "id integer primary key autoincrement, " +
            "orderNo text," +
            "params text," +
            "extra text," +
            "createTime long," +
            "payStatus int," +
            "platformOrderId text," +
            "platformOriginalJson text," +
            "platformSignature text)";


    /**
     * SQLiteOpenHelper calls this only when the database file is first created, so the table is
     * made once per install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null)
            db.execSQL(CREATE_CacheTABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Returns the row whose orderNo equals queryKey, or null when none matches. Every row is read.
     * If several rows share the orderNo, the last one wins because info is replaced on each match.
     * A null queryKey throws on the first non-empty orderNo; the catch swallows it, so null comes
     * back.
     */
    public PayOrderInfo queryOrderInfo(String queryKey) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            return null;

        Cursor cursor = null;
        PayOrderInfo info = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String orderStr = cursor.getString(1);
                    if (!TextUtils.isEmpty(orderStr) && queryKey.equals(orderStr)) {
                        info = new PayOrderInfo();
                        info.setId(cursor.getInt(0));
                        info.setOrderNo(cursor.getString(1));
                        String paramsStr = cursor.getString(2);
                        // Empty text or the literal string "null" leaves params unset. A parse
                        // that returns null has the same effect.
                        if (TextUtils.isEmpty(paramsStr) || paramsStr.equals("null")) {
                            // 为空，啥也不处理
                        } else {
                            PayParams params = GsonUtils.toBean(paramsStr, PayParams.class);
                            if (params != null) {
                                info.setParams(params);
                            }
                        }
                        info.setExtra(cursor.getString(3));
                        info.setCreateTime(cursor.getLong(4));
                        info.setPayStatus(cursor.getInt(5));
                        info.setPlatformOrderId(cursor.getString(6));
                        info.setPlatformOriginalJson(cursor.getString(7));
                        info.setPlatformSignature(cursor.getString(8));
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * Collects every row with payStatus 1, in table order. It returns an empty list when no row
     * matches. If a read fails partway, rows already added are kept. It returns null only when no
     * database can be opened.
     */
    public List<PayOrderInfo> queryOrderInfoSuccess() {
        List<PayOrderInfo> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            return null;

        Cursor cursor = null;

        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    int payStatus = cursor.getInt(5);
                    if (payStatus == 1) {
                        PayOrderInfo info = new PayOrderInfo();
                        info.setId(cursor.getInt(0));
                        info.setOrderNo(cursor.getString(1));
                        String paramsStr = cursor.getString(2);
                        if (TextUtils.isEmpty(paramsStr) || paramsStr.equals("null")) {
                            // 为空，啥也不处理
                        } else {
                            PayParams params = GsonUtils.toBean(paramsStr, PayParams.class);
                            if (params != null) {
                                info.setParams(params);
                            }
                        }
                        info.setExtra(cursor.getString(3));
                        info.setCreateTime(cursor.getLong(4));
                        info.setPayStatus(cursor.getInt(5));
                        info.setPlatformOrderId(cursor.getString(6));
                        info.setPlatformOriginalJson(cursor.getString(7));
                        info.setPlatformSignature(cursor.getString(8));

                        list.add(info);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Inserts one row; the keys in values must match the column names. Any failure, including a
     * missing database, is logged and swallowed, so the caller cannot tell whether the row was
     * written.
     */
    public void insert(ContentValues values) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database == null)
                throw new SQLiteException("getWritableDatabase() is null");

            database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Q1SDK insert db exception msg:" + e.getMessage());
        }
    }


    /**
     * Updates every row whose orderNo equals whereKey. If no row matches, nothing changes and
     * nothing is reported.
     */
    public void update(ContentValues values, String whereKey) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database == null)
                throw new SQLiteException("getWritableDatabase() is null");

            database.update(TABLE_NAME, values, "orderNo=?", new String[]{whereKey});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Q1SDK update db exception msg:" + e.getMessage());
        }
    }

    /**
     * Removes every row with this orderNo. Errors are only logged, and a missing order is not an
     * error.
     */
    public void delete(String orderNo) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database == null)
                throw new SQLiteException("getWritableDatabase() is null");

            database.delete(TABLE_NAME, "orderNo=?", new String[]{orderNo});
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Q1SDK delete db exception msg:" + e.getMessage());
        }
    }
}
