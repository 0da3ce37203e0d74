/*
 * Ties the SDK together as a lazily created singleton. init must run first, from the game's
 * activity: it stores the activity, application, config and callback, fills a name-to-manager
 * registry in a fixed order, starts logging, reporting and forwarding of APM events, counts the
 * start and requests remote settings. Other classes find managers by name through getManager.
 * onActivityResult fans out to every manager implementing Resultable; onResume and onPause call
 * the login managers held in fields, the reporters and every ILifeCycle manager. Most methods read
 * fields set only by init, so they need it to have run.
 */
package com.q1.sdk.abroad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.q1.common.app.ActivityManager;
import com.q1.common.app.ContextManager;
import com.q1.sdk.abroad.callback.Callback;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.constants.ReportConstants;
import com.q1.sdk.abroad.entity.ConfigEntity;
import com.q1.sdk.abroad.entity.ConfigTextsEntity;
import com.q1.sdk.abroad.entity.DeveloperConfigEntity;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.DeviceManager;
import com.q1.sdk.abroad.manager.OnlineTimeManager;
import com.q1.sdk.abroad.manager.PropertiesManager;
import com.q1.sdk.abroad.manager.Resultable;
import com.q1.sdk.abroad.manager.WebViewManager;
import com.q1.sdk.abroad.manager.impl.AwPayManageImpl;
import com.q1.sdk.abroad.manager.impl.CatappultPayManagerImpl;
import com.q1.sdk.abroad.manager.impl.DeviceManagerImpl;
import com.q1.sdk.abroad.manager.impl.FacebookShareManagerImpl;
import com.q1.sdk.abroad.manager.impl.FbLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.GoogleIdManagerImpl;
import com.q1.sdk.abroad.manager.impl.GoogleLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.GooglePayManagerImpl;
import com.q1.sdk.abroad.manager.impl.HwLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.HwPayManagerImpl;
import com.q1.sdk.abroad.manager.impl.MyCardPayManagerImpl;
import com.q1.sdk.abroad.manager.impl.OneStorePayManagerImpl;
import com.q1.sdk.abroad.manager.impl.OnlineTimeManagerImpl;
import com.q1.sdk.abroad.manager.impl.PaymentManagerImpl;
import com.q1.sdk.abroad.manager.impl.PropertiesManagerImpl;
import com.q1.sdk.abroad.manager.impl.ShenHunLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.ShenHunPayManagerImpl;
import com.q1.sdk.abroad.manager.impl.SnLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.SnPayManageImpl;
import com.q1.sdk.abroad.manager.impl.ThinkingReportManager;
import com.q1.sdk.abroad.manager.impl.TwLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.TwV3LoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.TwPayManageImpl;
import com.q1.sdk.abroad.manager.impl.TwV3PayMangeImpl;
import com.q1.sdk.abroad.manager.impl.TwitterLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.UserManagerImpl;
import com.q1.sdk.abroad.manager.impl.WebViewManagerImpl;
import com.q1.sdk.abroad.pay.common.interf.ILifeCycle;
import com.q1.sdk.abroad.pay.google.GooglePay;
import com.q1.sdk.abroad.pay.huawei.HuaweiPay;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.reportV2.ReportManager;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.repository.ConfigRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.service.ServiceUtils;
import com.q1.sdk.abroad.util.ConfigUtils;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.PermissionUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ViewManagerUtils;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.report.ReportCallbackV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's entry to the SDK. init keeps the game's activity, application, config and callback, registers each
 * manager under the name the SDK looks it up by, builds the report pipeline, reports the start and fetches the
 * app settings and texts. The host forwards its activity results and its resume, pause and destroy.
 */
public class Q1Sdk {

    private static final String TAG = "Q1Sdk";

    private static volatile Q1Sdk sInstance;

    /**
     * volatile so that threads which did not run init still see the references it stored.
     */
    private volatile Activity mActivity;
    private volatile Application mApplication;
    private volatile SdkConfig mConfig;
    private volatile Callback mCallback;
    /**
     * Name to manager in registration order, locked on itself at every access here; a second put
     * under an existing name replaces the manager but keeps the original position.
     */
    private final Map<String, Object> mManagers = new LinkedHashMap<>();

    /**
     * Kept in fields as well as the map because the lifecycle methods and getUuid call them
     * directly; all stay null until init.
     */
    private DeviceManager mDeviceManager;
    private WebViewManager mWebViewManager;
    private OnlineTimeManager mOnlineTimeManager;
    private SnLoginManagerImpl mSnLoginManager;
    private ShenHunLoginManagerImpl mShenHunLoginManager;
    private TwLoginManagerImpl mTwLoginManager;
    private TwV3LoginManagerImpl mTwV3LoginManager;

    private Q1Sdk() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static Q1Sdk sharedInstance() {
        if (sInstance == null) {
            synchronized (Q1Sdk.class) {
                if (sInstance == null) {
                    sInstance = new Q1Sdk();
                }
            }
        }
        return sInstance;
    }

    /**
     * activity must be non-null since its application is read at once. Calling init again repeats
     * everything: new manager instances replace the old ones under the same names and the start
     * count rises again.
     */
    public void init(Activity activity, SdkConfig config, Callback callback) {
        mActivity = activity;
        mApplication = activity.getApplication();
        mConfig = config;
        mCallback = callback;
        ContextManager.init(mApplication);
        ActivityManager.getInstance().register(mApplication);
        // Has to come before ReportManager.init below, whose debug flag comes from isDebug, which
        // reads MetaUtils.
        MetaUtils.init(mApplication);

        // ThinkingReportManager first: the other managers report through it while they are built.
        registerManager(ThinkingReportManager.TAG, new ThinkingReportManager());
        mDeviceManager = new DeviceManagerImpl();
        registerManager("deviceManager", mDeviceManager);
        PropertiesManager propertiesManager = new PropertiesManagerImpl();
        registerManager("propertiesManager", propertiesManager);
        // Placed after PropertiesManager is registered because the log level is read from it.
        LogUtils.init(propertiesManager.getLogLevel(), Q1Utils.getLogCachePath());
        ReportManager.getInstance().init(mApplication, isDebug());
        // APM's own reports (e.g. its network diagnosis) go to the SDK's Thinking project
        Q1ApmSDK.registerReportCallbackV2(new ReportCallbackV2() {
            @Override
            public void apmReportEventV2(ReportBean reportBean) {
                // Each APM ReportBean is forwarded by its own event name and params, unchanged.
                ReportHelper.track(reportBean.eventName, reportBean.params);
            }
        });

        // core
        mWebViewManager = new WebViewManagerImpl();
        registerManager("webViewManager", mWebViewManager);
        mOnlineTimeManager = new OnlineTimeManagerImpl();
        registerManager("onlineTimeManager", mOnlineTimeManager);
        registerManager("googleIdManager", new GoogleIdManagerImpl());

        // login
        registerManager("googleLoginManager", new GoogleLoginManagerImpl());
        registerManager("fbLoginManager", new FbLoginManagerImpl());
        registerManager("twitterLoginManager", new TwitterLoginManagerImpl());
        registerManager("hwLoginManager", new HwLoginManagerImpl());
        mSnLoginManager = new SnLoginManagerImpl();
        registerManager("snLoginManager", mSnLoginManager);
        mShenHunLoginManager = new ShenHunLoginManagerImpl();
        registerManager("shenhunLoginManager", mShenHunLoginManager);
        mTwLoginManager = new TwLoginManagerImpl();
        registerManager("twLoginManager", mTwLoginManager);
        mTwV3LoginManager = new TwV3LoginManagerImpl();
        registerManager("twV3LoginManager", mTwV3LoginManager);
        registerManager("userManager", new UserManagerImpl());
        registerManager("shareManager", new FacebookShareManagerImpl());

        // pay
        registerManager("googlePay", new GooglePay(activity));
        registerManager("huaweiPay", new HuaweiPay(activity));
        registerManager("googlePayManager", new GooglePayManagerImpl(activity));
        registerManager("onestorePayManager", new OneStorePayManagerImpl(activity));
        registerManager("mycardPayManager", new MyCardPayManagerImpl());
        registerManager("hwPayManager", new HwPayManagerImpl());
        registerManager("catappultPayManager", new CatappultPayManagerImpl());
        registerManager("awPayManager", new AwPayManageImpl());
        registerManager("snPayManager", new SnPayManageImpl(activity));
        registerManager("twPayManager", new TwPayManageImpl());
        registerManager("twv3PayManager", new TwV3PayMangeImpl());
        registerManager("shPayManager", new ShenHunPayManagerImpl());
        registerManager("paymentManager", new PaymentManagerImpl());

        // Runs once per init call, so the count follows init calls.
        Q1SpUtils.incrementStartNum();
        Reporter.getInstance().onCreate();
        ReportSpUtils.saveFirst(0);

        // fetchSettings only issues requests and handles results in callbacks, so the init-success
        // event below is tracked whether or not the settings load.
        fetchSettings();
        ReportHelper.track(ReportConstants.Q1_SDK_INIT_SUC);
        LogUtils.d(TAG, "init " + config + ", managers " + mManagers.keySet());
    }

    /**
     * Package-private so other classes in this package can add managers after init; locked like
     * every reader of the map.
     */
    void registerManager(String name, Object manager) {
        synchronized (mManagers) {
            mManagers.put(name, manager);
        }
    }

    private void fetchSettings() {
        // On success the settings feed ConfigRepository and are saved before the success event; on
        // failure only the code and message are reported.
        HttpHelper.appSetting(new DefaultRequestCallback<ConfigEntity>() {
            @Override
            public void onSuccess(ConfigEntity data) {
                super.onSuccess(data);
                ServiceFactory.obtain(ConfigRepository.class).init(data);
                ConfigUtils.save(data);
                ReportHelper.track(ReportConstants.Q1_GET_SETTING_SUC);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ReportHelper.track(ReportConstants.Q1_GET_SETTING_FAIL, code, msg);
            }
        });
        // No onError override here, so a failed developer setting is left to
        // DefaultRequestCallback's own handling and produces no report event.
        HttpHelper.developerSetting(new DefaultRequestCallback<DeveloperConfigEntity>() {
            @Override
            public void onSuccess(DeveloperConfigEntity data) {
                super.onSuccess(data);
                // customParams is a JSON list of {"Key":..,"Value":..}; ConfigUtils reads it as a map.
                List<DeveloperConfigEntity.resultBean.CustomParams> items = GsonUtils.toBean(
                        data.getResult().getCustomParams(),
                        new TypeToken<List<DeveloperConfigEntity.resultBean.CustomParams>>() { }.getType());
                // A repeated Key keeps its last Value, e.g. [{Key:a,Value:1},{Key:a,Value:2}]
                // gives {a=2}; a null list leaves the map empty.
                Map<String, Object> customParams = new HashMap<>();
                if (items != null) {
                    for (DeveloperConfigEntity.resultBean.CustomParams item : items) {
                        customParams.put(item.getKey(), item.getValue());
                    }
                }
                // Set before ConfigUtils.save, so the entity passed to it already holds the map
                // beside the raw string.
                data.getResult().setCustomParamsMap(customParams);
                ConfigUtils.save(data);
            }
        });
        HttpHelper.textConfig(new DefaultRequestCallback<ConfigTextsEntity>() {
            @Override
            public void onSuccess(ConfigTextsEntity data) {
                super.onSuccess(data);
                // A null result still calls TextManager, passing null rather than skipping the
                // update.
                TextManager.setTexts(data.result == null ? null : data.result.multiLangConfigDetails);
                ReportHelper.track(ReportConstants.Q1_GET_SETTING_LANGUAGE_SUC);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ReportHelper.track(ReportConstants.Q1_GET_SETTING_LANGUAGE_FAIL, code, msg);
            }
        });
    }

    /**
     * Copies the values under the lock and calls out without it, so a handler may use getManager
     * or registerManager without blocking or breaking the loop. Every Resultable gets every result
     * in registration order; matching requestCode is up to each manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Object> managers;
        synchronized (mManagers) {
            managers = new ArrayList<>(mManagers.values());
        }
        for (Object manager : managers) {
            if (manager instanceof Resultable) {
                ((Resultable) manager).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Needs init first, since the login manager fields and mOnlineTimeManager are null before it.
     * Order: login managers, Reporter, the resume event, online time, the Q1Helper config read,
     * then ILifeCycle managers in registration order.
     */
    public void onResume() {
        mSnLoginManager.onResume(mActivity);
        mShenHunLoginManager.onResume();
        mTwLoginManager.onResume(mActivity);
        mTwV3LoginManager.onResume(mActivity);
        Reporter.getInstance().onResume();
        ReportHelper.track(ReportConstants.Q1_ON_RESUME);
        mOnlineTimeManager.onResume();
        Q1Utils.getConfigFromQ1Helper(mActivity);
        for (ILifeCycle lifeCycle : lifeCycles()) {
            lifeCycle.onResume();
        }
    }

    /**
     * Same order as onResume, but without the Q1Helper config read.
     */
    public void onPause() {
        mSnLoginManager.onPause(mActivity);
        mShenHunLoginManager.onPause();
        mTwLoginManager.onPause(mActivity);
        mTwV3LoginManager.onPause(mActivity);
        Reporter.getInstance().onPause();
        ReportHelper.track(ReportConstants.Q1_ON_PAUSE);
        mOnlineTimeManager.onPause();
        for (ILifeCycle lifeCycle : lifeCycles()) {
            lifeCycle.onPause();
        }
    }

    /**
     * Rebuilt on each call, so managers registered after init are included; the list is filled
     * under the lock and the callers iterate it outside.
     */
    private List<ILifeCycle> lifeCycles() {
        List<ILifeCycle> lifeCycles = new ArrayList<>();
        synchronized (mManagers) {
            for (Object manager : mManagers.values()) {
                if (manager instanceof ILifeCycle) {
                    lifeCycles.add((ILifeCycle) manager);
                }
            }
        }
        return lifeCycles;
    }

    /**
     * Unlike onResume and onPause, only the two TW login managers get a destroy call here;
     * ILifeCycle managers receive none.
     */
    public void onDestroy() {
        mTwLoginManager.onDestroy(mActivity);
        mTwV3LoginManager.onDestroy(mActivity);
        Reporter.getInstance().onDestroy();
        ViewManagerUtils.close();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Returns the application rather than the activity, so the context is not tied to any one
     * activity.
     */
    public Context getContext() {
        return mApplication;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * For a start before init (e.g. the attribution SDKs from Application.onCreate).
     */
    public void setApplication(Application application) {
        // init overwrites this with activity.getApplication(), so it only matters before init
        // runs.
        mApplication = application;
    }

    public SdkConfig getConfig() {
        return mConfig;
    }

    public Callback getCallback() {
        return mCallback;
    }

    /**
     * The manager registered under name, or null.
     */
    public Object getManager(String name) {
        // The name must match the string used in init exactly, e.g. "googlePayManager"; the result
        // is typed Object, so the caller must cast it.
        synchronized (mManagers) {
            return mManagers.get(name);
        }
    }

    /**
     * Debug mode (meta-data Q1Debug): the debug hosts and keys.
     */
    public boolean isDebug() {
        return MetaUtils.isDebugMode();
    }

    /**
     * Whether the game started APM (Q1ApmSDK.init); the SDK's logs then go to APM's log files.
     */
    public boolean isUsingApm() {
        // True once APM has stored its application; the check reads that static field directly.
        return Q1ApmSDK.mApplication != null;
    }

    public void checkNetWorkByUrl(String url) {
        Q1ApmSDK.checkNetWorkByUrl(url);
    }

    public boolean hasPermission(String permission) {
        return PermissionUtils.hasPermission(permission);
    }

    public String getUuid() {
        // Needs init, since mDeviceManager is set only there.
        return mDeviceManager.getDeviceUuid().toString();
    }

    public boolean getRoleLogin() {
        return GameDataManager.getInstance().isRoleLogin();
    }

    public int getEnvironment() {
        return ServiceUtils.appInfo().environment();
    }

    public void setLoginType(int loginType) {
        // Writes into the SdkConfig object passed to init, so the caller's own reference to it
        // sees the change; before init mConfig is null.
        mConfig.setLoginType(loginType);
    }

    /**
     * Opens the URL in the SDK's web page.
     */
    public void openUrl(String url) {
        openUrl(url, false);
    }

    /**
     * With useCustomTab, in a browser over the game when the device has one; otherwise in the SDK's web page.
     */
    public void openUrl(String url, boolean useCustomTab) {
        if (useCustomTab) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity is null when no app can handle the VIEW intent, and control then
            // falls through to the web view instead of failing.
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
                return;
            }
        }
        mWebViewManager.openUrl(url);
    }
}
