/*
 * Static entry point of the APM SDK. init checks the domain rule and stores the Application. It
 * then records base report properties, applies the cached or default config, registers TaskManager
 * on the message buses and starts consuming, and starts event reporting. Overseas apps request
 * remote config and log-upload tasks and start Matrix right away; domestic apps wait for
 * onAgreePrivacyPolicy. The class also keeps the global report callbacks and an exception listener
 * that receives block and crash messages from the same buses.
 */
package com.q1.sdk.apm.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.block.BlockListener;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.config.RemoteConfigRsp;
import com.q1.sdk.apm.fileserver.GetRemoteConfigAPI;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.manager.FilePropertiesManager;
import com.q1.sdk.apm.matrix.MatrixInitHelper;
import com.q1.sdk.apm.message.IMessageObserver;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.network.check.NetWorkStateCheckUtil;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.report.ReportCallback;
import com.q1.sdk.apm.report.ReportCallbackV2;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.utils.MmkvUtils;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.sdk.apm.utils.memory.MemoryInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Q1ApmSDK {

    public static final String TAG = "Q1ApmSdk";
    public static Application mApplication;
    private static ExceptionListener mExceptionListener;
    private static ReportCallback globalReportCallback;
    private static ReportCallbackV2 globalReportCallbackV2;
    /**
     * Set once the remote requests have been sent, so executiveRequest runs them at most once per
     * process.
     */
    private static boolean executed = false;

    /**
     * A domestic build (isOverSea false) with an empty domain throws before any state is touched.
     * mApplication is assigned first because the property and Matrix steps read it.
     */
    public static void init(final Application app, String version, boolean isOverSea, String uuid, String domain, APMCallback callback) {
        if (!isOverSea && TextUtils.isEmpty(domain)) {
            throw new RuntimeException("国内sdk必须传domain参数给APM,用以拼接url上传日志文件，当前domain为空");
        }
        mApplication = app;

        //初始化配置参数
        FilePropertiesManager.getInstance().initProperties(mApplication);
        putProperties(version, isOverSea, uuid, domain);

        // With no cache, the local default config (GlobalConfig.localDefaultConfig) is applied.
        loadCachedConfig();
        initModule();

        //事件上报初始化
        BcReporterHelper.apmInit();
        // Domestic apps send no network requests here; onAgreePrivacyPolicy triggers them later.
        if (isOverSea) {
            executiveRequest();
            //Matrix SDK 初始化
            MatrixInitHelper.initMatrix(mApplication);
        }
        // Called on the init thread after every step above has returned.
        if (callback != null) {
            callback.onInitFinish();
        }
    }

    /**
     * TaskManager observes all five buses (crash, block, ANR, report, ordinary log), so every
     * message type reaches the same consumer. Consumption starts only after the observers are
     * registered.
     */
    private static void initModule() {
        MsgPublisher.get().crashMsgBus().registerObserver(TaskManager.getInstance());
        MsgPublisher.get().blockMsgBus().registerObserver(TaskManager.getInstance());
        MsgPublisher.get().anrMsgBus().registerObserver(TaskManager.getInstance());
        //事件上报
        MsgPublisher.get().reportMsgBus().registerObserver(TaskManager.getInstance());
        //普通log
        MsgPublisher.get().with(MsgPublisher.Module.ORDINARY).registerObserver(TaskManager.getInstance());
        //启动消息消费
        TaskManager.getInstance().startConsuming();
        //时间同步
        TimeSync.startSync();
    }

    /**
     * A null or empty uuid is skipped, so a uuid stored earlier stays in the base data.
     */
    private static void putUUid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ReportDataManager.getInstance().putBaseData("uuid", uuid);
    }

    /**
     * Same as the four-argument overload, but it never touches the domain.
     */
    public static void putProperties(String version, boolean isOverSea, String uuid) {
        ReportDataManager.getInstance().putBaseData("q1sdkVer", version);
        ReportDataManager.getInstance().putBaseData("isOverSea", isOverSea);
        putUUid(uuid);
    }


    /**
     * When a cache exists, it is parsed here directly. Otherwise localDefaultConfig reads the same
     * empty entry again and returns defaultConfig(). In both cases the result goes through
     * setConfigBean so that every module is configured.
     */
    private static void loadCachedConfig() {
        String cached = MmkvUtils.getInstance().getString("config_data", "");
        RemoteConfigRsp rsp;
        if (!TextUtils.isEmpty(cached)){
            rsp = GsonUtils.toBean(cached, RemoteConfigRsp.class);
        } else {
            rsp = new RemoteConfigRsp();
            rsp.result = GlobalConfig.localDefaultConfig();
        }
        GlobalConfig.setConfigBean(rsp.result);
        LogUtils.d(TAG, "loadConfig(), " + rsp.result.toString());
    }

    /**
     * If Q1InitProvider.context is still null, nothing runs and executed stays false, so a later
     * call can retry. Once the requests have been sent, further calls return at once.
     */
    public static void executiveRequest() {
        if (executed) return;
        if (Q1InitProvider.context != null) {
            executed = true;
            GetRemoteConfigAPI apiManager = new GetRemoteConfigAPI();
            apiManager.getRemoteConfig();

            UploadFileAPI uploadFileAPI = new UploadFileAPI();
            uploadFileAPI.queryLogUploadTasks();
        }
    }

    /**
     * Base data only receives domain when it is non-empty. Otherwise any earlier value is left
     * unchanged.
     */
    public static void putProperties(String version, boolean isOverSea, String uuid, String domain) {
        Log.i(TAG, "putProperties(), domain: " + domain);
        ReportDataManager.getInstance().putBaseData("q1sdkVer", version);
        ReportDataManager.getInstance().putBaseData("isOverSea", isOverSea);
        putUUid(uuid);
        // 拼接日志文件 url 生成对应的 URL
        if (!TextUtils.isEmpty(domain)) {
            ReportDataManager.getInstance().putBaseData("domain", domain);
        }
    }

    /**
     * This overload sends both requests directly without checking or setting executed, so every
     * call sends them again.
     */
    @Deprecated
    public static void putProperties(String version, boolean isOverSea) {
        ReportDataManager.getInstance().putBaseData("q1sdkVer", version);
        ReportDataManager.getInstance().putBaseData("isOverSea", isOverSea);
        GetRemoteConfigAPI apiManager = new GetRemoteConfigAPI();
        apiManager.getRemoteConfig();
        UploadFileAPI uploadFileAPI = new UploadFileAPI();
        uploadFileAPI.queryLogUploadTasks();
    }

    public static void putRadid(String radid) {
        ReportDataManager.getInstance().putBaseData("RADID", radid);
    }

    public static void putRsid(String rsid) {
        ReportDataManager.getInstance().putBaseData("RSID", rsid);
    }

    /**
     * Stops only block monitoring. Observers, time sync and crash capture are left as they are.
     */
    public static void release() {
        BlockListener.stop();
    }

    /**
     * Reflection lets the app build without the crash-report library. A missing class or method is
     * only logged. The report is initialised only when MetaUtils supplies an app id, but the
     * success line is logged either way.
     */
    private static void initBugly(Application application) {
        try {
            Class<?> clazz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method initCrashReport = clazz.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
            String appId = MetaUtils.buglyAppId();
            if (!TextUtils.isEmpty(appId)) {
                initCrashReport.invoke(null, application, appId, true);
            }

            Log.d(TAG, "初始化bugly" + "成功..");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化bugly" + "失败.. ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化bugly" + "失败.. NoSuchMethodException " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化bugly" + "失败.. IllegalAccessException " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "初始化bugly" + "失败.. InvocationTargetException " + e.getMessage());
        }
    }

    public static ReportCallbackV2 getGlobalReportCallbackV2() {
        return globalReportCallbackV2;
    }

    /**
     * Lazily builds a fallback callback. Once a callback is registered through
     * registerReportCallback, that one is returned instead. The fallback is created once and
     * reused.
     */
    public static ReportCallback getGlobalReportCallback() {
        if (globalReportCallback == null) {
            globalReportCallback = new ReportCallback() {

                Class<?> reportClass;
                Method method;

                @Override
                public void apmReportEvent(Map<String, Object> map) {
                    Log.d(TAG, "getGlobalReportCallback(), sdk未注册回调，自己实现的回调方法被调用");
                    if (map == null) {
                        Log.e(TAG, "上报回调接口，apmReportEvent(), map == null");
                        return;
                    }
                    if (map.get("action") == null) {
                        Log.e(TAG, "上报回调接口，apmReportEvent(), map.get(action)为空");
                        return;
                    }
                    // "action" is removed from the caller's own map, so the forwarded properties
                    // exclude it and the caller sees the map changed.
                    String action = map.get("action").toString();
                    map.remove("action");
                    Log.i(TAG, "getGlobalReportCallback(), 收到回调，上报事件到数数,action: " + action);
                    //反射上报事件到数数
                    invokeReport(action, map);
                }

                // The report class and its track(String, Map) method are looked up once and cached
                // in the fields. When isOverSea is false, nothing is cached, so the check repeats
                // on every event. If the property is absent, the Boolean unboxing throws and the
                // final catch logs it.
                private void invokeReport(String action, Map<String, Object> map) {
                    try {
                        if (reportClass == null) {
                            boolean isOverSea = (Boolean) Properties.getParam("isOverSea");
                            if (!isOverSea) {
                                return;
                            }
                            reportClass = Class.forName("com.q1.sdk.abroad.helper.ReportHelper");
                            if (method == null) {
                                method = reportClass.getMethod("track", new Class[]{String.class, Map.class});
                            }
                        }
                        // track is static, so it is invoked with a null receiver.
                        method.invoke(null, action, map);
                        LogUtils.i(TAG, "globalReportCallback(),反射上报事件到数数,action: " + action);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "globalReportCallback(),ClassNotFoundException: " + e.getMessage());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "globalReportCallback(),NoSuchMethodException: " + e.getMessage());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "globalReportCallback(),IllegalAccessException: " + e.getMessage());
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "globalReportCallback(),InvocationTargetException: " + e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.w(TAG, "globalReportCallback(),Exception: " + e.getMessage());
                    }
                }
            };
        }
        return globalReportCallback;
    }

    @Deprecated
    public static void registerReportCallback(ReportCallback reportCallback) {
        Q1ApmSDK.globalReportCallback = reportCallback;
    }

    public static void registerReportCallbackV2(ReportCallbackV2 reportCallback) {
        Q1ApmSDK.globalReportCallbackV2 = reportCallback;
    }

    /**
     * Each call registers another observer on the crash and block buses. Each observer keeps the
     * listener it was created with, not the field, so earlier observers keep calling earlier
     * listeners.
     */
    public static void registerExceptionListener(ExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
        IMessageObserver observer = new IMessageObserver() {
            @Override
            public void onReceiveMsg(Message message) {
                // Message types other than the two handled below are ignored.
                switch (message.type) {
                    // 卡顿消息
                    case 48:
                        if (message.msg instanceof BlockInfo) {
                            BlockInfo blockInfo = (BlockInfo) message.msg;
                            // Free memory, free CPU and CPU ABI are sampled when the observer
                            // runs, not when the block was detected.
                            blockInfo.mem_free = MemoryInfo.getAvailMemory(Q1ApmSDK.mApplication);
                            blockInfo.cpu_free = CpuHelper.getAvailCpu(Q1ApmSDK.mApplication);
                            blockInfo.cpu_arc = CpuInfo.getCpuAbi();
                            exceptionListener.onBlock(blockInfo);
                        } else {
                            Log.e(TAG, "registerExceptionListener(), message.msg -> BlockInfo 类型转换失败");
                        }

                        break;
                    // 崩溃消息
                    case 16: {
                        // The crash payload is passed on only as its string form.
                        CrashInfo crashInfo = new CrashInfo(message.msg.toString());
                        exceptionListener.onCrash(crashInfo);
                        break;
                    }
                }
            }
        };
        MsgPublisher.get().crashMsgBus().registerObserver(observer);
        MsgPublisher.get().blockMsgBus().registerObserver(observer);
    }

    public static ExceptionListener getExceptionListener() {
        return mExceptionListener;
    }

    /**
     * 通过url检测当前网络是否畅通
     */
    public static void checkNetWorkByUrl(String url) {
        NetWorkStateCheckUtil.checkNetWorkByUrl(url);
    }

    /**
     * 通过ip和port检测当前网络是否畅通
     */
    public static void checkNetWorkByIp(String ip, int port) {
        NetWorkStateCheckUtil.checkNetWorkByIp(ip, port);
    }

    public static void checkNetWorkByIp(String ip) {
        NetWorkStateCheckUtil.checkNetWorkByIp(ip);
    }

    /**
     * Sends the guarded requests, which do nothing if init already sent them for an overseas app.
     * Matrix starts only if init has already stored the Application.
     */
    public static void onAgreePrivacyPolicy() {
        executiveRequest();
        if (mApplication != null) {
            //Matrix SDK 初始化
            MatrixInitHelper.initMatrix(mApplication);
        }
    }

}
