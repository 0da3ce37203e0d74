/*
 * Bridges the SDK's advertiser calls to Adjust. init takes an app token, either from MetaUtils or
 * from an AdConfig, and checks that the Adjust library is present. It then builds a sandbox or
 * production config with a delayed start and logging callbacks, starts Adjust and registers
 * activity callbacks that forward resume and pause. Every tracking method checks mInit first, so
 * calls before a successful init, or without the library, are dropped silently. The named track
 * methods all route to trackEvent(AdParams), which sends only token and callback id.
 * registerSuperProperties and clearSuperProperties share the key set in mKeys.
 */
package com.q1.sdk.abroad.ad.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.q1.sdk.abroad.ad.IAdvertiser;
import com.q1.sdk.abroad.ad.entity.AdConfig;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.manager.AdjustAttributionManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import java.util.Map;
import java.util.Set;

/**
 * Adjust 广告归因
 */
public class AdjustAdvertiser implements IAdvertiser {

    public static final String TAG = "AdjustAdvertiser";

    /**
     * True only after an init call got a non-null config and found the Adjust class. Each init
     * call recomputes it.
     */
    private boolean mInit;
    /**
     * Key set of the last map given to registerSuperProperties. Map.keySet is a view backed by
     * that map, so later edits to the caller's map change what clearSuperProperties removes. Each
     * new registration replaces it, so keys from earlier calls are no longer tracked.
     */
    private Set<String> mKeys;

    @Override
    public void init(Application application, boolean debug) {
        // A null or empty token leaves mInit false, so every later tracking call returns at once.
        String appToken = MetaUtils.adjustAppToken();
        if (TextUtils.isEmpty(appToken)) {
            mInit = false;
            Log.d(TAG, "q1sdk Adjust 初始化失败, 未配置 appToken");
            return;
        }
        AdConfig config = new AdConfig();
        config.appToken = appToken;
        init(application, config, debug);
    }

    /**
     * Adjust 设置
     */
    @Override
    public void init(Application application, AdConfig adConfig, boolean debug) {
        // A null config leaves the advertiser uninitialised instead of throwing.
        if (adConfig == null) {
            mInit = false;
            return;
        }
        try {
            // Probes for the library by name. If it is missing, mInit stays false and the method
            // returns before any Adjust call.
            Class.forName("com.adjust.sdk.Adjust");
            mInit = true;
        } catch (ClassNotFoundException e) {
            mInit = false;
        }

        if (!mInit) return;

        // debug true selects the sandbox environment; false selects production.
        String environment = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, adConfig.appToken, environment);
        // 延迟启动
        config.setDelayStart(TIME_DELAY_START);
        // Verbose logging is set whatever the debug flag is.
        config.setLogLevel(LogLevel.VERBOSE);

        // 归因回调
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                // 通知外部监听
                if (AdjustAttributionManager.getInstance().getListener() != null) {
                    // The listener is called before setAttribution below, so during its callback
                    // the manager has not yet been given the new attribution.
                    AdjustAttributionManager.getInstance().getListener().onAttributionChanged(adjustAttribution);
                }
                // 保存归因信息
                AdjustAttributionManager.getInstance().setAttribution(adjustAttribution);
            }
        });

        // 事件回调
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                // Event and session results are only logged; nothing is retried or reported to
                // callers.
                LogUtils.i("AdjustEvent:" + adjustEventSuccess.eventToken + ":success");
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                LogUtils.i("AdjustEvent:" + adjustEventFailure.eventToken + ":fail:" + adjustEventFailure.message);
            }
        });

        // session 回调
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                LogUtils.i("AdjustSession:" + adjustSessionSuccess.toString() + ":success:" + adjustSessionSuccess.message);
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure adjustSessionFailure) {
                LogUtils.i("AdjustSession:" + adjustSessionFailure.toString() + ":fail:" + adjustSessionFailure.message);
            }
        });

        // Starts Adjust with the config above. The lifecycle callbacks are registered afterwards,
        // so an activity already resumed at this point gets no onResume forwarded until it pauses
        // and resumes again.
        Adjust.onCreate(config);
        // 监听 Activity 变化
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Seconds passed to setDelayStart. As a static constant it is already set when init runs, even
     * though it is declared after init.
     */
    private static final double TIME_DELAY_START = 5.0;

    /**
     * Adjust needs no separate activation event, so this does nothing.
     */
    @Override
    public void trackActivatedApp() {
    }

    /**
     * Adjust 事件跟踪
     */
    @Override
    public void trackEvent(BaseParams baseParams) {
        if (!mInit) return;
        // A non-Adjust BaseParams subclass makes the cast below throw ClassCastException.
        if (baseParams == null) return;
        // 实体转换
        BaseParams.AdjustParams params = (BaseParams.AdjustParams) baseParams;
        // 生成事件
        final String eventToken = params.eventToken;
        // Without a token no event can be built, so the call is dropped.
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);

        // orderId
        if (!TextUtils.isEmpty(params.orderId)) {
            event.setOrderId(params.orderId);
            LogUtils.d("AdjustEvent: " + eventToken + " set orderId:" + params.orderId);
        }

        // payRevenue
        if (params.payRevenue > 0 && !TextUtils.isEmpty(params.payCurrency)) {
            // Revenue is attached only for a positive amount with a currency. For example, 0.99
            // with "USD" is sent, while 0.99 with an empty currency is skipped and the event still
            // goes out without revenue.
            event.setRevenue(params.payRevenue, params.payCurrency);
            LogUtils.d("AdjustEvent: " + eventToken + " set payRevenue:" + params.payRevenue + params.payCurrency);
        }

        // callBackParams
        if (params.callBackParams != null) {
            // These per-event callback parameters are separate from the session parameters added
            // in registerSuperProperties.
            for (Map.Entry<String, String> entry : params.callBackParams.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
            LogUtils.d("AdjustEvent: " + eventToken + " set callBackParams:" + params.callBackParams.toString());
        }

        // partnerParams
        if (params.partnerParams != null) {
            for (Map.Entry<String, String> entry : params.partnerParams.entrySet()) {
                event.addPartnerParameter(entry.getKey(), entry.getValue());
            }
            LogUtils.d("AdjustEvent: " + eventToken + " set partnerParams:" + params.partnerParams.toString());
        }

        // callBackId
        if (!TextUtils.isEmpty(params.callBackId)) {
            event.setCallbackId(params.callBackId);
            LogUtils.d("AdjustEvent: " + eventToken + " set callBackId:" + params.callBackId);
        }
        // Sent only after every optional field has been applied, since the event is handed to
        // Adjust here.
        Adjust.trackEvent(event);
        LogUtils.d("AdjustEvent: " + eventToken + " track");
    }

    /**
     * Adjust 通用事件跟踪，Q1SDK 自定义事件参数
     */
    @Override
    public void trackEvent(AdParams adParams) {
        // Only eventToken and callbackId are used here; orderId, revenue, params and all content
        // fields of AdParams are ignored.
        if (!mInit) return;
        if (adParams == null) return;
        //  生成事件
        final String eventToken = adParams.eventToken;
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);

        // callBackId
        if (!TextUtils.isEmpty(adParams.callbackId)) {
            event.setCallbackId(adParams.callbackId);
        }
        Adjust.trackEvent(event);
        LogUtils.d("AdjustEvent: " + eventToken);
    }

    @Override
    public void registerSuperProperties(Map<String, String> params) {
        if (!mInit) return;
        if (params == null) {
            return;
        }
        // A null or empty map returns early and leaves the previous mKeys in place.
        if (params.size() == 0) {
            return;
        }

        // Kept so clearSuperProperties can later remove exactly these keys by name.
        mKeys = params.keySet();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Adjust attaches session callback parameters to the sessions and events sent after
            // this call.
            Adjust.addSessionCallbackParameter(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clearSuperProperties() {
        // No mInit check is needed here: mKeys is only set after registerSuperProperties passed
        // its own mInit check.
        if (mKeys == null) {
            return;
        }
        if (mKeys.size() == 0) {
            return;
        }

        // mKeys is not reset afterwards, so a second clear removes the same keys again.
        for (String key : mKeys) {
            Adjust.removeSessionCallbackParameter(key);
        }
    }

    @Override
    public void trackPayment(AdParams params) {
        if (!mInit) return;
        if (TextUtils.isEmpty(params.eventToken)) {
            return;
        }
        // Unlike trackEvent(BaseParams), revenue is set without checks, so a zero amount or empty
        // currency goes to Adjust as given.
        AdjustEvent event = new AdjustEvent(params.eventToken);
        //支付信息
        event.setRevenue(params.payRevenue, params.payCurrency);
        if (!TextUtils.isEmpty(params.orderId)) {
            event.setOrderId(params.orderId);
        }
        Adjust.trackEvent(event);
    }

    @Override
    public void trackInstallApp(AdParams params) {
        // Like every named method below, this delegates to trackEvent(AdParams). The event sent is
        // identified only by params.eventToken, not by the method name.
        trackEvent(params);
    }

    @Override
    public void trackAdd2Card(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackCompleteRegistration(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackCompleteTutorial(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackUnlockAchievement(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackAdClick(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackAdImpression(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackAddPaymentInfo(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackContact(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackCustomizeProduct(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackDonate(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackFindLocation(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackInitiateCheckout(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackRate(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackSchedule(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackSearch(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackSpendCredits(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackStartTrial(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackSubmitApplication(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackSubscribe(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackAchieveLevel(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackViewContent(AdParams params) {
        trackEvent(params);
    }

    @Override
    public void trackAdd2WishList(AdParams params) {
        trackEvent(params);
    }

    // 监听 Activity 变化
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Forwards each activity's resume and pause to Adjust for session tracking; the other
            // lifecycle hooks need no action.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
