/*
 * Holds one process-wide Flog behind a lazily created singleton. It is configured either by init,
 * from stored settings and GlobalConfig, or by setConfig, from a LogConfig. Both create
 * <base>/log/cache and <base>/log/data when missing, build the Flog with the encryption key, apply
 * size, expiry and upload settings, register it as the Log implementation, and start it.
 * write2File and the notify and wake methods use mFlog directly, so init or setConfig must run
 * before them; release alone checks for null.
 */
package com.q1.sdk.apm.log;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.iget.datatranshub.DataTransHub;
import com.iget.flog.Flog;
import com.iget.flog.Log;
import com.iget.flog.LogInfo;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.utils.MmkvUtils;

import java.io.File;

/**
 * @describe 创建一个单实例的Flog，用于统一写用户自定义日志
 */
public class FlogInstance {

    private Flog mFlog;


    /**
     * volatile lets the double-checked getInstance publish a fully constructed object to other
     * threads.
     */
    private static volatile FlogInstance instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FlogInstance getInstance() {
        if (instance == null) {
            synchronized (FlogInstance.class) {
                if (instance == null) {
                    instance = new FlogInstance();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        String logUtilPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "q1_apm_log";
        // MAX_FILE_SIZE is read in KB with a default of 2000, which becomes 2000 * 1024 = 2048000
        // bytes when the file limit is set below.
        int max_file_size = MmkvUtils.getInstance().getInt("MAX_FILE_SIZE", 2000);
        //保存、上传目录更新
        MmkvUtils.getInstance().put("LOG_PATH", logUtilPath);

        LogUtils.i("Q1SDK_APM", "配置加密密钥： " + GlobalConfig.getConfigBean().logKey);


        String cacheDir = logUtilPath + File.separator + "log" + File.separator + "cache";
        String dataDir = logUtilPath + File.separator + "log" + File.separator + "data";

        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        File dataDirFile = new File(dataDir);
        if (!dataDirFile.exists()) {
            dataDirFile.mkdirs();
        }
        String pubkey = GlobalConfig.getConfigBean().logKey;
        // Uses the same GlobalConfig key that was just logged, so the data files are encrypted
        // with it.
        mFlog = Flog.makeFlog(cacheDir, dataDir, pubkey);
        // 设置定时上报时间：second为单位；此处不需要定时上报就可以设置一个很大的值
        mFlog.setReportingInterval(15 * 24 * 3600 );
        // 设置上报重试时间
        mFlog.setRetryInterval(10000);
        // 设置缓冲区大小：150Kb
        mFlog.setBufferSize(150 << 10);
        // 设置日志本地数据文件前缀名
        mFlog.setDataFilePrefix("log");
        // 设置cache本地日志过期时间长度：second为单位,logValidity为分钟
        Log.d("Q1SDK_APM", "GlobalConfig.getConfigBean().logValidity: " + GlobalConfig.getConfigBean().logValidity);
        // For example, a logValidity of 30 gives 1800 seconds of expiry.
        mFlog.setExpiredTime(GlobalConfig.getConfigBean().logValidity * 60);
        // 设置单个数据文件最大值：max_file_size Kb
        mFlog.setFileMaxSize(max_file_size * 1024);
        // 设置触发上传的方式:DataTransHub.UploadTriggerWayWayDirect（立即上传）,DataTransHub.UploadTriggerWayWayAuto（自动判定上传）
        mFlog.setUploadTriggerWayWay(DataTransHub.UploadTriggerWayWayAuto);
        // 设置写磁盘周期
        mFlog.setWriteDiskPeriod(100);
        this.mFlog.setUploadImp(new UploadImp());
        Log.setLogImp(mFlog);
        mFlog.start();
    }

    /**
     * Follows the same sequence as init, but every path, key, prefix and limit comes from config.
     * maxFileSize is in KB, so 300 yields 307200 bytes, and a cachedays of 15 gives 1296000
     * seconds.
     */
    public void setConfig(Context context, LogConfig config) {
        LogUtils.i("Q1SDK_APM", "配置加密密钥： " + config.pubkey);
        String pubkey = config.pubkey;
        String cacheDir = config.logdir + File.separator + "log" + File.separator + "cache";
        String dataDir = config.logdir + File.separator + "log" + File.separator + "data";

        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        File dataDirFile = new File(dataDir);
        if (!dataDirFile.exists()) {
            dataDirFile.mkdirs();
        }
        mFlog = Flog.makeFlog(cacheDir, dataDir, pubkey);
        // 设置定时上报时间：second为单位；此处不需要定时上报就可以设置一个很大的值
        mFlog.setReportingInterval(15 * 24 * 3600);
        // 设置上报重试时间
        mFlog.setRetryInterval(10000);
        // 设置缓冲区大小：150Kb
        mFlog.setBufferSize(150 << 10);
        // 设置日志本地数据文件前缀名
        mFlog.setDataFilePrefix(config.nameprefix);
        // 设置cache本地日志过期时间长度：second为单位,cachedays * 24 * 3600
        mFlog.setExpiredTime(config.cachedays * 24 * 3600);
        // 设置单个数据文件最大值：maxFileSize Kb
        mFlog.setFileMaxSize(config.maxFileSize * 1024);
        // 设置触发上传的方式:DataTransHub.UploadTriggerWayWayDirect（立即上传）,DataTransHub.UploadTriggerWayWayAuto（自动判定上传）
        mFlog.setUploadTriggerWayWay(DataTransHub.UploadTriggerWayWayAuto);
        // 设置写磁盘周期
        mFlog.setWriteDiskPeriod(100);
        this.mFlog.setUploadImp(new UploadImp());
        Log.setLogImp(mFlog);
        mFlog.start();
    }

    /**
     * prio becomes the LogInfo level. The pid, the calling thread's id and the main looper
     * thread's id are captured on the caller's thread. msg is encoded with the platform default
     * charset before it is handed to the Flog.
     */
    public void write2File(int prio, String tag, String file_name, String func_name, int line, String msg) {
        LogInfo logInfo = new LogInfo();
        logInfo.mTag = tag;
        logInfo.mLevel = prio;
        logInfo.mFilename = file_name;
        logInfo.mFuncname = func_name;
        logInfo.mLine = line;
        logInfo.mPid = android.os.Process.myPid();
        logInfo.mTid = Thread.currentThread().getId();
        logInfo.mMaintid = Looper.getMainLooper().getThread().getId();
        mFlog.write(logInfo, msg.getBytes());
    }

    /**
     * 唤醒
     */
    public void reWeaken() {
        mFlog.reaWaken();

    }

    public void notifySucces(String fileName) {
        mFlog.notifyUploadSuccess(fileName);
    }

    public void notifyFailed(String fileName) {
        mFlog.notifyUploadFailed(fileName);
    }

    private FlogInstance() {

    }

    /**
     * The null check lets release run harmlessly before init or setConfig.
     */
    public void release() {
        if (mFlog != null) {
            mFlog.release();
        }
    }

}
