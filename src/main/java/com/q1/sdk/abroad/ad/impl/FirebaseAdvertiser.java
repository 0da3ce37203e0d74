/*
 * Sends app analytics events to Firebase Analytics. Init checks by name that the Firebase
 * Analytics class can be loaded, then fetches the application's FirebaseAnalytics instance; the
 * given config is not read. Nearly every named track method forwards its AdParams to
 * trackEvent(AdParams), so only the event name, the string map and totalValue reach Firebase.
 * trackPayment instead logs the standard purchase event with order id, revenue and currency.
 * registerSuperProperties and clearSuperProperties set or remove default parameters, which
 * Firebase attaches to later events.
 */
package com.q1.sdk.abroad.ad.impl;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.q1.sdk.abroad.ad.IAdvertiser;
import com.q1.sdk.abroad.ad.entity.AdConfig;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.Map;
import java.util.Set;

public class FirebaseAdvertiser implements IAdvertiser {

    /**
     * True after a successful class lookup. The event methods that read mFirebaseAnalytics, and
     * the super-property methods, return early while it is false.
     */
    private boolean mInit;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Set<String> mKeys;

    @Override
    public void init(Application application, boolean isDebuggable) {
        init(application);
    }

    @Override
    public void init(Application application, AdConfig adConfig, boolean isDebuggable) {
        // The config is ignored, so even a null config initialises tracking.
        init(application);
    }

    private void init(Application application) {
        // the Firebase SDK is optional at runtime
        try {
            // The lookup runs before FirebaseAnalytics.getInstance, so an absent SDK is caught as
            // ClassNotFoundException instead of failing at that call.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            mInit = true;
        } catch (ClassNotFoundException e) {
            mInit = false;
        }
        if (!mInit) {
            return;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    @Override
    public void trackEvent(BaseParams baseParams) {
        if (!mInit) {
            return;
        }
        // The caller must pass a FirebaseParams instance, or this cast throws ClassCastException.
        BaseParams.FirebaseParams params = (BaseParams.FirebaseParams)baseParams;

        String eventName = params.eventName;

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        Bundle parameters = new Bundle();
        Map<String, String> paramsMap = params.params;
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
            LogUtils.d("FirebaseEvent: " + eventName + " set params:" + params.params.toString());
        }

       // Value and currency are added together or not at all. For example, payRevenue 0 or an
       // empty currency adds neither, and the event is still logged with the map entries only.
       if(params.payRevenue>0d && !TextUtils.isEmpty(params.payCurrency)){
            parameters.putDouble(FirebaseAnalytics.Param.VALUE,params.payRevenue);
            parameters.putString(FirebaseAnalytics.Param.CURRENCY,params.payCurrency);
           LogUtils.d("FirebaseEvent: " + eventName + " set payRevenue:" + params.payRevenue + params.payCurrency);
        }
        mFirebaseAnalytics.logEvent(eventName,parameters);
        LogUtils.d("FirebaseEvent: " + eventName + " track");
    }

    @Override
    public void trackEvent(AdParams adParams) {
        if (!mInit) {
            return;
        }
        String eventName = adParams.eventName;

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        Bundle parameters = new Bundle();
        Map<String, String> paramsMap = adParams.params;
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
        }
        // A positive totalValue goes in as the VALUE parameter with no currency; 0 or below adds
        // nothing.
        if (adParams.totalValue > 0d) {
            parameters.putDouble(FirebaseAnalytics.Param.VALUE, adParams.totalValue);
        }
        mFirebaseAnalytics.logEvent(eventName, parameters);
    }

    @Override
    public void trackActivatedApp() {
    }

    @Override
    public void trackInstallApp(AdParams adParams) {
        // Like every forwarding method below, this passes the whole AdParams on. Fields such as
        // contentId, price or payCurrency are dropped unless the caller also put them into the
        // params map.
        trackEvent(adParams);
    }

    @Override
    public void trackAdd2Card(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCompleteRegistration(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCompleteTutorial(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackUnlockAchievement(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdClick(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdImpression(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAddPaymentInfo(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackContact(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCustomizeProduct(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackDonate(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackFindLocation(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackInitiateCheckout(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackRate(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSchedule(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSearch(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSpendCredits(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackStartTrial(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSubmitApplication(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSubscribe(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAchieveLevel(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackViewContent(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdd2WishList(AdParams adParams) {
       trackEvent(adParams);
    }

    @Override
    public void trackPayment(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        Map<String, String> paramsMap = adParams.params;
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
        }
        // The fixed keys are written after the map copy, so they replace any same-named entries
        // from params. The order id goes under the CONTENT key.
        parameters.putString(FirebaseAnalytics.Param.CONTENT, adParams.orderId);
        parameters.putDouble(FirebaseAnalytics.Param.VALUE, adParams.payRevenue);
        parameters.putString(FirebaseAnalytics.Param.CURRENCY, adParams.payCurrency);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, parameters);
    }

    @Override
    public void registerSuperProperties(Map<String, String> params) {
        if (!mInit) {
            return;
        }
        // A null or empty map returns without changing the current defaults; removing them takes
        // clearSuperProperties.
        if (params == null) {
            return;
        }
        if (params.size() == 0) {
            return;
        }
        mKeys = params.keySet();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // The new bundle replaces the defaults as a whole, so keys from an earlier call that are
        // absent from this map are no longer sent.
        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    @Override
    public void clearSuperProperties() {
        if (!mInit) {
            return;
        }
        // Passing null removes the default parameters.
        mFirebaseAnalytics.setDefaultEventParameters(null);
    }
}
