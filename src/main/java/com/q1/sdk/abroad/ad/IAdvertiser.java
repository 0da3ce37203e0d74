/*
 * Declares what each attribution advertiser answers: two init forms, a generic event taking either
 * BaseParams or AdParams, one method per standard event type that each take AdParams, and string
 * super properties set and cleared. Advertiser drives implementations only through
 * init(Application, boolean) and trackEvent(BaseParams); the other methods are for callers that
 * hold an implementation directly.
 */
package com.q1.sdk.abroad.ad;

import android.app.Application;

import com.q1.sdk.abroad.ad.entity.AdConfig;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;

import java.util.Map;

/**
 * 广告归因 SDK 的统一接口 (Adjust, AppsFlyer, Facebook, Firebase).
 * trackEvent(BaseParams) takes the BaseParams subclass of the implementing advertiser.
 */
public interface IAdvertiser {

    void init(Application application, boolean debug);

    /**
     * The AdConfig form carries settings such as the Adjust app token; Advertiser.init never calls
     * it, so a caller needing those settings must call it on the implementation.
     */
    void init(Application application, AdConfig adConfig, boolean debug);

    void trackActivatedApp();

    void trackEvent(BaseParams baseParams);

    void trackEvent(AdParams adParams);

    void trackPayment(AdParams adParams);

    void trackInstallApp(AdParams adParams);

    void trackAdd2Card(AdParams adParams);

    void trackCompleteRegistration(AdParams adParams);

    void trackCompleteTutorial(AdParams adParams);

    void trackUnlockAchievement(AdParams adParams);

    void trackAdClick(AdParams adParams);

    void trackAdImpression(AdParams adParams);

    void trackAddPaymentInfo(AdParams adParams);

    void trackContact(AdParams adParams);

    void trackCustomizeProduct(AdParams adParams);

    void trackDonate(AdParams adParams);

    void trackFindLocation(AdParams adParams);

    void trackInitiateCheckout(AdParams adParams);

    void trackRate(AdParams adParams);

    void trackSchedule(AdParams adParams);

    void trackSearch(AdParams adParams);

    void trackSpendCredits(AdParams adParams);

    void trackStartTrial(AdParams adParams);

    void trackSubmitApplication(AdParams adParams);

    void trackSubscribe(AdParams adParams);

    void trackAchieveLevel(AdParams adParams);

    void trackViewContent(AdParams adParams);

    void trackAdd2WishList(AdParams adParams);

    /**
     * Keys and values are both strings; clearSuperProperties takes no arguments, so it cannot
     * remove one key alone.
     */
    void registerSuperProperties(Map<String, String> params);

    void clearSuperProperties();
}
