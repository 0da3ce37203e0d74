/*
 * Connects the SDK to AppsFlyer. init reads a dev key from MetaUtils, checks that the AppsFlyer
 * class exists and keeps the Application. It then registers a conversion listener that only logs,
 * and calls AppsFlyerLib init followed by start. Only trackEvent(BaseParams) and getAppsFlyerUID
 * do any work, both gated by mInit. The AdConfig init, the AdParams track methods and the
 * super-property methods are empty, so calls through them have no effect.
 */
package com.q1.sdk.abroad.ad.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.q1.sdk.abroad.ad.IAdvertiser;
import com.q1.sdk.abroad.ad.entity.AdConfig;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.ad.ext.IAppsflyerExt;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppsflyerAdvertiser implements IAdvertiser, IAppsflyerExt {

    public static final String TAG = AppsflyerAdvertiser.class.getSimpleName();
    /**
     * True only after the private init found the AppsFlyer class; false until then.
     */
    private boolean mInit;
    /**
     * Context for logEvent. It is assigned whenever mInit becomes true, so trackEvent never passes
     * it as null.
     */
    private Application application;

    @Override
    public void init(Application app, boolean debug) {
        String devKey = MetaUtils.afDevKey();
        // A missing key leaves mInit false, so trackEvent and getAppsFlyerUID do nothing.
        if (TextUtils.isEmpty(devKey)) {
            mInit = false;
            Log.d(TAG, "q1sdk Appsflyer 初始化失败, 未配置 Q1_BC_APPSFLYER_DEV_KEY");
            return;
        }
        init(app, devKey, debug);
    }

    /**
     * 初始化
     *
     * @param application application
     * @param devKey      devKey
     * @param debug       是否调试
     */
    private void init(Application application, String devKey, boolean debug) {
        try {
            // Probes for the library by name. If it is absent, the method returns before any
            // AppsFlyer call.
            Class.forName("com.appsflyer.AppsFlyerLib");
            mInit = true;
        } catch (ClassNotFoundException e) {
            mInit = false;
        }

        if (!mInit) return;

        this.application = application;

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtils.i("AppsflyerConversionData: " + conversionData.toString() + " : success");
                // Any af_status other than "Organic" is logged as non-organic. The key must be
                // present, because requireNonNull throws when it is null.
                Object status = conversionData.get("af_status");
                if (TextUtils.equals(Objects.requireNonNull(status).toString(), "Organic")) {// 自然流量
                    LogUtils.i("AppsflyerConversionData: Organic");
                } else { // 广告流量
                    LogUtils.i("AppsflyerConversionData: Non-organic");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.i("AppsflyerConversionData: " + errorMessage + " : fail");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogUtils.i("AppsflyerAttribution: " + attributionData.toString() + " : success");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.i("AppsflyerAttribution: " + errorMessage + " : fail");
            }
        };

        // Debug logging is only switched on, never explicitly off.
        if (debug) AppsFlyerLib.getInstance().setDebugLog(true);
        // init registers the key and conversion listener before start begins tracking. The start
        // result is only logged.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        AppsFlyerLib.getInstance().start(application, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtils.i("AppsflyerStart: success");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                LogUtils.i("AppsflyerStart: code = " + errorCode + " : msg = " + errorDesc + " : fail");
            }
        });
    }

    /**
     * Empty: AppsFlyer is set up only through init(Application, boolean), and this call leaves
     * mInit unchanged.
     */
    @Override
    public void init(Application application, AdConfig adConfig, boolean debug) {

    }

    @Override
    public void trackActivatedApp() {

    }

    /**
     * Does nothing, like every AdParams track method below; events reach AppsFlyer only through
     * trackEvent(BaseParams).
     */
    @Override
    public void trackEvent(AdParams adParams) {

    }

    @Override
    public void trackPayment(AdParams adParams) {

    }

    @Override
    public void trackInstallApp(AdParams adParams) {

    }

    @Override
    public void trackAdd2Card(AdParams adParams) {

    }

    @Override
    public void trackCompleteRegistration(AdParams adParams) {

    }

    @Override
    public void trackCompleteTutorial(AdParams adParams) {

    }

    @Override
    public void trackUnlockAchievement(AdParams adParams) {

    }

    @Override
    public void trackAdClick(AdParams adParams) {

    }

    @Override
    public void trackAdImpression(AdParams adParams) {

    }

    @Override
    public void trackAddPaymentInfo(AdParams adParams) {

    }

    @Override
    public void trackContact(AdParams adParams) {

    }

    @Override
    public void trackCustomizeProduct(AdParams adParams) {

    }

    @Override
    public void trackDonate(AdParams adParams) {

    }

    @Override
    public void trackFindLocation(AdParams adParams) {

    }

    @Override
    public void trackInitiateCheckout(AdParams adParams) {

    }

    @Override
    public void trackRate(AdParams adParams) {

    }

    @Override
    public void trackSchedule(AdParams adParams) {

    }

    @Override
    public void trackSearch(AdParams adParams) {

    }

    @Override
    public void trackSpendCredits(AdParams adParams) {

    }

    @Override
    public void trackStartTrial(AdParams adParams) {

    }

    @Override
    public void trackSubmitApplication(AdParams adParams) {

    }

    @Override
    public void trackSubscribe(AdParams adParams) {

    }

    @Override
    public void trackAchieveLevel(AdParams adParams) {

    }

    @Override
    public void trackViewContent(AdParams adParams) {

    }

    @Override
    public void trackAdd2WishList(AdParams adParams) {

    }

    /**
     * Super properties are not forwarded to AppsFlyer; both this method and clearSuperProperties
     * are empty.
     */
    @Override
    public void registerSuperProperties(Map<String, String> commonProperties) {

    }

    @Override
    public void clearSuperProperties() {

    }

    @Override
    public void trackEvent(BaseParams baseParams) {
        // The argument must be an AppsflyerParams, or the cast below throws ClassCastException.
        if (!mInit) return;
        // 实体转换
        BaseParams.AppsflyerParams params = (BaseParams.AppsflyerParams) baseParams;
        // 生成事件名
        final String eventName = params.eventName;
        // An empty name is logged and dropped, because AppsFlyer events are keyed by name.
        if (TextUtils.isEmpty(eventName)) {
            LogUtils.d("AppsflyerEvent: 事件名为空");
            return;
        }
        // A fresh map on each call. putAll copies the caller's entries, so later changes to
        // params.params do not alter what is sent.
        Map<String, Object> eventValues = new HashMap<>();

        // 额外参数
        if (params.params != null) {
            eventValues.putAll(params.params);
            LogUtils.d("AppsflyerEvent: " + eventName + " set params : " + params.params.toString());
        }

        // payRevenue
        if (params.payRevenue != 0 && !TextUtils.isEmpty(params.payCurrency)) {
            // Put after the params copy, so these keys overwrite any same-named entries from
            // params. For example, params revenue 1 plus payRevenue 2.5 "USD" sends 2.5.
            eventValues.put(AFInAppEventParameterName.REVENUE, params.payRevenue);
            eventValues.put(AFInAppEventParameterName.CURRENCY, params.payCurrency);
            LogUtils.d("AppsflyerEvent: " + eventName + " set payRevenue: " + params.payRevenue + params.payCurrency);
        }
        // Logs "track" right after handing the event off; the actual result arrives later in
        // logEvent's listener.
        logEvent(application, eventName, eventValues);
        LogUtils.d("AppsflyerEvent: " + eventName + " track");
    }

    /**
     * 事件跟踪
     *
     * @param application application
     * @param eventName   事件名
     * @param eventValues 事件值
     */
    private void logEvent(final Application application, final String eventName, Map<String, Object> eventValues) {
        // AppsFlyer reports the outcome asynchronously; success and failure are only logged and
        // never returned to the caller.
        AppsFlyerLib.getInstance().logEvent(application, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LogUtils.d("AppsflyerEvent: " + eventName + " : success");
            }

            @Override
            public void onError(final int errorCode, final String errorDesc) {
                LogUtils.d("AppsflyerEvent: " + eventName + " : fail : code = " + errorCode + " : msg = " + errorDesc);
            }
        });
    }

    @Override
    public String getAppsFlyerUID(Context context) {
        // Returns an empty string before init succeeds or when the library is missing, instead of
        // calling into AppsFlyer.
        if (!mInit) return "";
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }
}
