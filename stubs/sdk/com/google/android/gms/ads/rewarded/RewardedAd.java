/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): load answers an ad for a non-empty unit id (a failure for an
 * empty id, or when a test calls failNextLoad); show runs showed → impression → reward → dismissed, and a second show of
 * the same ad fails as a used ad does. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardedAd {

    private static final String DOMAIN = "com.google.android.gms.ads";
    /** AdMob's codes: load ERROR_CODE_INVALID_REQUEST, show ERROR_CODE_AD_REUSED. */
    private static final int ERROR_INVALID_REQUEST = 1;
    private static final int ERROR_AD_REUSED = 1;

    private static LoadAdError nextLoadError;
    private static final List<RewardedAd> shownAds = new ArrayList<>();

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        LoadAdError error;
        synchronized (RewardedAd.class) {
            error = nextLoadError;
            nextLoadError = null;
        }
        if (error == null && TextUtils.isEmpty(adUnitId)) {
            error = new LoadAdError(ERROR_INVALID_REQUEST, "Invalid ad unit id", DOMAIN);
        }
        // Both callbacks run before load returns; the SDK loads over the network and calls back
        // later on the main thread.
        if (error != null) {
            loadCallback.onAdFailedToLoad(error);
        } else {
            loadCallback.onAdLoaded(new RewardedAd(adUnitId));
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        boolean reused;
        synchronized (RewardedAd.class) {
            reused = shown;
            shown = true;
            if (!reused) shownAds.add(this);
        }
        if (reused) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_AD_REUSED, "The ad has already been shown.", DOMAIN));
            }
            return;
        }
        if (callback != null) {
            // The whole sequence runs inside show; in the SDK the reward and dismissal follow the
            // user watching and closing the ad.
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (listener != null) {
            // Amount 1 and type "reward" are fixed; the SDK gives the values set for the ad unit.
            listener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
        }
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    // ---- test hooks and observable state ----

    /** The next load fails with this code and message. */
    public static synchronized void failNextLoad(int code, String message) {
        nextLoadError = new LoadAdError(code, message, DOMAIN);
    }

    /** Ads shown so far, in order; each keeps the verification options it was shown with. */
    public static synchronized List<RewardedAd> getShownAds() {
        return Collections.unmodifiableList(new ArrayList<>(shownAds));
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public static synchronized void reset() {
        nextLoadError = null;
        shownAds.clear();
    }
}
