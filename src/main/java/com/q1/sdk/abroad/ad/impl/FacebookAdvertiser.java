/*
 * Sends app analytics events to the Facebook App Events logger. Init first confirms that the
 * Facebook SDK class can be loaded, and only then creates one AppEventsLogger for the application.
 * Every track method returns without logging while the shared mInit flag is false. The two
 * trackEvent overloads build a Bundle from a caller-supplied event name and string map. The named
 * track methods map fixed AdParams fields onto standard App Events keys and event names, some
 * passing a numeric field as the event's value to sum. trackPayment goes through logPurchase
 * instead.
 */
package com.q1.sdk.abroad.ad.impl;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.q1.sdk.abroad.ad.IAdvertiser;
import com.q1.sdk.abroad.ad.entity.AdConfig;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.util.LogUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookAdvertiser implements IAdvertiser {

    /**
     * True only after the class lookup succeeded in the last init call and, for the config
     * overload, a non-null config was given; every track method tests it before touching mLogger.
     */
    private boolean mInit;
    /**
     * Created once per successful init. A later init with a null config leaves it in place, but it
     * is no longer reached because mInit is false.
     */
    private AppEventsLogger mLogger;

    @Override
    public void init(Application application, boolean isDebuggable) {
       // This overload takes no config, so it always attempts initialisation.
       init(application);
    }

    private void init(Application application) {
        // the Facebook SDK is optional at runtime
        try {
            // The lookup by name runs before any use of AppEventsLogger, so an absent SDK shows up
            // as a caught ClassNotFoundException and newLogger is never reached.
            Class.forName("com.facebook.appevents.AppEventsLogger");
            mInit = true;
        } catch (ClassNotFoundException e) {
            mInit = false;
        }
        if (!mInit) {
            return;
        }
        mLogger = AppEventsLogger.newLogger(application);
    }

    @Override
    public void init(Application application, AdConfig adConfig, boolean isDebuggable) {
        // A null config switches tracking off even if an earlier init had succeeded.
        if (adConfig == null) {
            mInit = false;
            return;
        }
        init(application);
    }

    @Override
    public void trackEvent(BaseParams baseParams) {
        if (!mInit) {
            return;
        }
        // Callers must pass a FacebookParams instance; any other BaseParams subclass makes this
        // cast throw ClassCastException.
        BaseParams.FacebookParams params= (BaseParams.FacebookParams)baseParams;
        String eventName = params.eventName;
        // A null or empty name returns before any Bundle is built, so nothing is logged.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        Bundle parameters = new Bundle();
        Map<String, String> paramsMap = params.params;
        // Every map value is added as a string. The debug log line is written only when the map
        // has entries.
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                parameters.putString(entry.getKey(), entry.getValue());
            }
            LogUtils.d("FacebookEvent: " + eventName + " set params:" + params.params.toString());
        }
        // Revenue is attached only when it is positive and a currency is present. For example,
        // payRevenue 9.99 with "USD" logs 9.99 as the value to sum, while 9.99 with an empty
        // currency falls to the else branch and logs no value at all.
        if(params.payRevenue > 0d && !TextUtils.isEmpty(params.payCurrency)){
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, params.payCurrency);
            LogUtils.d("FacebookEvent: " + eventName + " set payRevenue:" + params.payRevenue + params.payCurrency);
            mLogger.logEvent(eventName, params.payRevenue, parameters);
            LogUtils.d("FacebookEvent: " + eventName + " track");
        }else {
            mLogger.logEvent(eventName, parameters);
            LogUtils.d("FacebookEvent: " + eventName + " track");
        }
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
        // Only a positive totalValue is sent as the value to sum, and no currency is attached. A
        // total of 0 or below logs the event with parameters only.
        if (adParams.totalValue > 0d) {
            mLogger.logEvent(eventName, adParams.totalValue, parameters);
        } else {
            mLogger.logEvent(eventName, parameters);
        }
    }

    @Override
    public void trackActivatedApp() {
        if (!mInit) {
            return;
        }
        // Logs the standard activated-app event with no parameters.
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    /**
     * Forwards to trackEvent(AdParams), so the event is named by adParams.eventName and is dropped
     * when that name is empty.
     */
    @Override
    public void trackInstallApp(AdParams adParams) {
        //custom event
        trackEvent(adParams);
    }

    /**
     * This method and the ones below, like trackEvent, log nothing until init has created the
     * logger, nor after a null config turned tracking off.
     */
    @Override
    public void trackAdd2Card(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,adParams.payCurrency);

        // payRevenue is passed as the value to sum whatever its sign, with no positivity check as
        // in trackEvent.
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,adParams.payRevenue,parameters);
    }

    @Override
    public void trackCompleteRegistration(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,adParams.registrationMethod);

        mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,parameters);

    }

    @Override
    public void trackCompleteTutorial(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        // The boolean success flag is sent as an int, 1 for true and 0 for false;
        // trackAddPaymentInfo and trackSearch follow the same rule.
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,adParams.success?1:0);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,parameters);
    }

    @Override
    public void trackUnlockAchievement(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION,adParams.description);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,parameters);
    }

    @Override
    public void trackAdClick(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE,adParams.adType);
        // The event name is a literal string here, not an AppEventsConstants name;
        // trackAdImpression does the same with "AdImpression".
        mLogger.logEvent("AdClick",parameters);
    }

    @Override
    public void trackAdImpression(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_AD_TYPE,adParams.adType);
        mLogger.logEvent("AdImpression",parameters);


    }

    @Override
    public void trackAddPaymentInfo(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,adParams.success?1:0);
        // The same value is written into the Bundle under the value-to-sum key and is also passed
        // as the event's value to sum.
        parameters.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM,adParams.value);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,adParams.value,parameters);

    }

    @Override
    public void trackContact(AdParams adParams) {
        if (!mInit) {
            return;
        }
        // adParams is not read; the event carries only its name. The Contact, CustomizeProduct,
        // Donate, FindLocation, Schedule and SubmitApplication methods all follow this pattern.
        mLogger.logEvent("Contact");

    }

    @Override
    public void trackCustomizeProduct(AdParams adParams) {
        if (!mInit) {
            return;
        }
        mLogger.logEvent("CustomizeProduct");
    }

    @Override
    public void trackDonate(AdParams adParams) {
        if (!mInit) {
            return;
        }
        mLogger.logEvent("Donate");
    }

    @Override
    public void trackFindLocation(AdParams adParams) {
        if (!mInit) {
            return;
        }
        mLogger.logEvent("FindLocation");
    }

    @Override
    public void trackInitiateCheckout(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,adParams.numItems);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,adParams.paymentInfoAvailable?1:0);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,adParams.payCurrency);
        // totalPrice becomes the value to sum, and numItems and the payment-info flag (as 1 or 0)
        // go in as ints.
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,adParams.totalPrice,parameters);

    }

    @Override
    public void trackRate(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE,adParams.maxRatingValue);
        // ratingGiven is the value to sum, while maxRatingValue travels as an int parameter.
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED,adParams.ratingGiven,parameters);

    }

    @Override
    public void trackSchedule(AdParams adParams) {
        if (!mInit) {
            return;
        }
        mLogger.logEvent("Schedule");
    }

    @Override
    public void trackSearch(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING,adParams.searchString);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,adParams.success?1:0);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED,parameters);

    }

    @Override
    public void trackSpendCredits(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,adParams.totalValue,parameters);
    }

    @Override
    public void trackStartTrial(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        // Order id and currency use literal "fb_" keys rather than AppEventsConstants; price is
        // the value to sum. trackSubscribe builds the same Bundle.
        parameters.putString("fb_order_id",adParams.orderId);
        parameters.putString("fb_currency",adParams.payCurrency);

        mLogger.logEvent("StartTrial",adParams.price,parameters);
    }

    @Override
    public void trackSubmitApplication(AdParams adParams) {
        if (!mInit) {
            return;
        }
        mLogger.logEvent("SubmitApplication");
    }

    @Override
    public void trackSubscribe(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fb_order_id",adParams.orderId);
        parameters.putString("fb_currency",adParams.payCurrency);

        mLogger.logEvent("Subscribe",adParams.price,parameters);
    }

    @Override
    public void trackAchieveLevel(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        // Two statements share this line: the level is stored as a string, then the event is
        // logged under the literal name "fb_mobile_level_achieved".
        parameters.putString("fb_level",adParams.level);mLogger.logEvent("fb_mobile_level_achieved",parameters);
    }

    @Override
    public void trackViewContent(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString("fb_currency",adParams.payCurrency);
        // price is the value to sum, and the currency goes under the literal "fb_currency" key;
        // trackAdd2WishList uses the same layout.
        mLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,adParams.price,parameters);
    }

    @Override
    public void trackAdd2WishList(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT,adParams.contentData);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,adParams.contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,adParams.contentType);
        parameters.putString("fb_currency", adParams.payCurrency);
        mLogger.logEvent("fb_mobile_add_to_wishlist",adParams.price,parameters);

    }

    @Override
    public void trackPayment(AdParams adParams) {
        if (!mInit) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, adParams.orderId);
        // BigDecimal.valueOf goes through Double.toString, so 4.99 becomes exactly 4.99 rather
        // than its binary expansion. Currency.getInstance throws when payCurrency is null or not
        // an ISO 4217 code.
        mLogger.logPurchase(BigDecimal.valueOf(adParams.payRevenue), Currency.getInstance(adParams.payCurrency), parameters);
    }

    @Override
    public void registerSuperProperties(Map<String, String> params) {
    }

    @Override
    public void clearSuperProperties() {
    }
}
