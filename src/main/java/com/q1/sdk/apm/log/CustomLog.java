/*
 * Wraps one Flog logger, configured either from a name or from a LogConfig. The constructor runs
 * init, which writes under q1_apm_log/cache/<name> and q1_apm_log/data/<name> in the app's
 * external Documents folder, applies fixed limits and an UploadImp, and starts the logger.
 * setConfig releases that logger, builds a new one under <logdir>/log/cache and <logdir>/log/data,
 * and also registers it as the Log implementation. The remaining methods forward to whichever Flog
 * is current.
 */
package com.q1.sdk.apm.log;

import android.content.Context;
import android.os.Environment;

import com.iget.datatranshub.DataTransHub;
import com.iget.flog.Flog;
import com.iget.flog.Log;

import java.io.File;

public class CustomLog {

    private Flog mFlog;

    public Flog getFlog(){
        return mFlog;
    }
    public CustomLog(Context context,String name) {
        init(context,name);
    }
    public void init(Context context,String name){
        String logUtilPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+ File.separator+"q1_apm_log";
        String cacheDir = logUtilPath + "/cache/"+ name;
        String dataDir  = logUtilPath + "/data/"+ name;
        String pubkey = LogUtils.PUB_KEY;
        // The fixed values below work out to 153600 bytes of buffer (150 << 10), 307200 bytes per
        // data file (300 << 10) and 1296000 seconds of cache expiry.
        mFlog = Flog.makeFlog(cacheDir, dataDir, pubkey);
        // 设置定时上报时间：second为单位；此处不需要定时上报就可以设置一个很大的值
        mFlog.setReportingInterval(10000000);
        // 设置上报重试时间
        mFlog.setRetryInterval(10000);
        // 设置缓冲区大小：150Kb
        mFlog.setBufferSize(150 << 10);
        // 设置日志本地数据文件前缀名
        mFlog.setDataFilePrefix(name);
        // 设置cache本地日志过期时间长度：second为单位,15 * 24 * 3600
        mFlog.setExpiredTime(15 * 24 * 3600);
        // 设置单个数据文件最大值：300Kb
        mFlog.setFileMaxSize(300 << 10);
        // 设置触发上传的方式:DataTransHub.UploadTriggerWayWayDirect（立即上传）,DataTransHub.UploadTriggerWayWayAuto（自动判定上传）
        mFlog.setUploadTriggerWayWay(DataTransHub.UploadTriggerWayWayAuto);
        // 设置写磁盘周期
        mFlog.setWriteDiskPeriod(100);
        this.mFlog.setUploadImp(new UploadImp());
        // Unlike setConfig, init does not call Log.setLogImp, so this logger only receives writes
        // made through getFlog.
        mFlog.start();
    }
    public void setConfig(Context context,LogConfig config){
        // release dereferences mFlog, so setConfig needs an instance whose init has run. The
        // private constructor leaves mFlog null.
        release();
        mFlog = Flog.makeFlog(config.logdir+File.separator+"log"+File.separator+"cache", config.logdir+File.separator+"log"+File.separator+"data", config.pubkey);
        // 设置定时上报时间：second为单位；此处不需要定时上报就可以设置一个很大的值
        mFlog.setReportingInterval(10000000);
        // 设置上报重试时间
        mFlog.setRetryInterval(10000);
        // 设置缓冲区大小：150Kb
        mFlog.setBufferSize(150 << 10);
        // 设置日志本地数据文件前缀名
        mFlog.setDataFilePrefix(config.nameprefix);
        // 设置cache本地日志过期时间长度：second为单位,cachedays * 24 * 3600
        mFlog.setExpiredTime(config.cachedays * 24 * 3600);
        // 设置单个数据文件最大值
        mFlog.setFileMaxSize(config.maxFileSize);
        // 设置触发上传的方式:DataTransHub.UploadTriggerWayWayDirect（立即上传）,DataTransHub.UploadTriggerWayWayAuto（自动判定上传）
        mFlog.setUploadTriggerWayWay(DataTransHub.UploadTriggerWayWayAuto);
        // 设置写磁盘周期
        mFlog.setWriteDiskPeriod(100);
        this.mFlog.setUploadImp(new UploadImp());
        Log.setLogImp(mFlog);
        mFlog.start();
    }
    public void reWeaken(){
        mFlog.reaWaken();
    }
    public void notifySucces(String fileName){
        mFlog.notifyUploadSuccess(fileName);
    }
    public void notifyFailed(String fileName){
        mFlog.notifyUploadFailed(fileName);
    }
    private CustomLog() {
    }

    public void release() {
        mFlog.release();
    }

}
