/*
 * Runs SDK setup when Android creates this content provider at app start. onCreate stores the
 * provider's context in a static field, registers an activity lifecycle callback on the
 * Application, and then builds a LogConfig from the ConfigBean held by GlobalConfig. The query,
 * insert, update, delete and getType overrides serve no data and return null or 0. isApkInDebug
 * only delegates to MetaUtils.
 */
package com.q1.sdk.apm.base;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.q1.sdk.apm.config.ConfigBean;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.LogConfig;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.utils.LifeCyclerCallback;

import java.io.File;

public class Q1InitProvider extends ContentProvider {
    public static final String TAG = "Q1SDK_APM_Init";
    /**
     * Static so other SDK code can reach a Context; it stays null until onCreate has run.
     */
    public static Context context;


    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        // The provider's context is widened to the Application, because activity lifecycle
        // callbacks can only be registered on the Application.
        Application app = (Application) context.getApplicationContext();
        registerLifecycle(app);

        initLogUtils();

        return false;
    }

    private void initLogUtils() {
        ConfigBean configBean = GlobalConfig.getConfigBean();
        LogConfig config = new LogConfig();

        // Logs go into a q1_apm_log folder under the app-specific external Documents directory,
        // which Android lets the app write without a storage permission.
        String mPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) +
                File.separator + "q1_apm_log";
        config.logdir = mPath;
        Log.d(TAG, "GlobalConfig.setConfigBean() logdir:" + mPath);
        // The key and the cache days are read from the ConfigBean, so GlobalConfig must already
        // return a bean when the provider starts; level, name prefix and maximum file size are
        // fixed here.
        config.pubkey = configBean.logKey;
        config.cachedays = configBean.logValidity;

        config.level = 0;
        config.nameprefix = "log";
        config.maxFileSize = 1000;
        LogUtils.setConfig(config);
    }

    /**
     * 注册activity监听
     */
    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new LifeCyclerCallback());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    //boolean是否是调试模式  true debug  false 线上
    public static boolean isApkInDebug() {
        return MetaUtils.isDebugMode();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
