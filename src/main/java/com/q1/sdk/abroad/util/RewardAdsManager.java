/*
 * Wraps Google Mobile Ads rewarded ads for the SDK. initAdMob checks that the ads library is
 * present and starts its initialization, loadAdmob preloads ads per ad unit ID into a map, and
 * showAdmob takes a preloaded ad out of that map and shows it. Calls must come in that order:
 * loads are dropped until the initialization callback has run, and a show needs a finished load
 * for the same ID. Each loaded ad is shown at most once, so callers load again after showing.
 * Results reach the game through LoadMobAdCallback and MobAdCallback.
 */
package com.q1.sdk.abroad.util;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.q1.sdk.abroad.ad.LoadMobAdCallback;
import com.q1.sdk.abroad.ad.MobAdCallback;
import com.q1.sdk.abroad.core.Q1Sdk;

import java.util.HashMap;
import java.util.Map;

public class RewardAdsManager {

    private final String ADMOB_TAG = "ADMOB_TAG:";

    /**
     * Set by initAdMob after checking whether the MobileAds class can be loaded. showAdmob returns
     * -1 while it is false.
     */
    private boolean containAdSdk = false;
    /**
     * Becomes true only inside the MobileAds initialization callback, which arrives asynchronously
     * after initAdMob returns. Until then loads are skipped and showAdmob returns -2.
     */
    private boolean initAdSdk = false;
    /**
     * Ready ads keyed by ad unit ID. A later load for the same ID replaces the earlier ad, and
     * showAdmob removes the entry it shows.
     */
    private Map<String, RewardedAd> loadedAds;

    //静态内部类实现单例
    private static class SingleHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the shared instance is
         * created lazily. The constructor is public, so other instances with their own map can
         * also be made.
         */
        private static RewardAdsManager INSTANCE = new RewardAdsManager();
    }

    public static RewardAdsManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    public RewardAdsManager() {
        loadedAds = new HashMap<>();
    }

    //谷歌广告相关
    public void initAdMob() {
        try {
            // Probing by name lets the SDK run without the ads library. When the class is missing,
            // initialization is skipped and containAdSdk stays false.
            Class.forName("com.google.android.gms.ads.MobileAds");
            containAdSdk = true;
        } catch (ClassNotFoundException e) {
            containAdSdk = false;
            return;
        }
        MobileAds.initialize(Q1Sdk.sharedInstance().getActivity(),
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        LogUtils.i(ADMOB_TAG + "initAdMob onInitializationComplete(),getAdapterStatusMap.size: " + initializationStatus.getAdapterStatusMap().size());
                        initAdSdk = true;
                    }
                });
    }

    public void loadAdmob(String[] admobIdArray, @NonNull LoadMobAdCallback loadMobAdCallback) {
        // Before initialization completes, the whole request is dropped silently and the callback
        // is never invoked.
        if (!initAdSdk) {
            return;
        }
        if (admobIdArray == null || admobIdArray.length <= 0) {
            return;
        }
        // Each ID loads independently, so the callback fires once per ID, with that ID as its
        // first argument.
        for (int i = 0; i < admobIdArray.length; i++) {
            loadAdmob(admobIdArray[i], loadMobAdCallback);
        }
    }

    //预加载广告
    public void loadAdmob(final String admobId, final LoadMobAdCallback loadMobAdCallback) {
        if (!initAdSdk) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(Q1Sdk.sharedInstance().getActivity(), admobId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtils.d(ADMOB_TAG + "loadAdmob onAdFailedToLoad() " + loadAdError.toString());
                        loadMobAdCallback.onAdFailedToLoad(admobId, loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        LogUtils.d(ADMOB_TAG + "loadAdmob onAdLoaded() load suc");
                        // The ad is stored before the callback fires, so a showAdmob call made
                        // from inside onAdLoaded finds it.
                        loadedAds.put(admobId, rewardedAd);
                        loadMobAdCallback.onAdLoaded(admobId);
                    }
                });
    }

    /**
     * admob广告展示。
     *
     * @return 0 展示成功，-1 广告sdk未集成，-2 广告sdk未初始化完成，-3 广告未加载
     */
    public int showAdmob(final String admobId, final String admobCustomData, final MobAdCallback mobAdCallback) {
        if (!containAdSdk) {
            LogUtils.e(ADMOB_TAG + "广告sdk未集成..");
            return -1;
        }
        if (!initAdSdk) {
            LogUtils.e(ADMOB_TAG + "广告sdk未初始化完成..");
            return -2;
        }
        // remove rather than get makes sure a loaded ad is shown only once. A second show for the
        // same ID returns -3 until that ID is loaded again.
        RewardedAd rewardedAd = loadedAds.remove(admobId);
        if (rewardedAd != null) {
            // The full-screen callback and the server-side verification custom data are attached
            // before show is called, so they are in place for the whole display.
            addAdMobCallback(admobId, rewardedAd, mobAdCallback);
            //设置服务端回调参数
            rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions
                    .Builder()
                    .setCustomData(admobCustomData)
                    .build());
            rewardedAd.show(Q1Sdk.sharedInstance().getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    LogUtils.d(ADMOB_TAG + "showAdmob onUserEarnedReward() The user earned the reward.");
                    // Passes the same custom data that was sent for server-side verification back
                    // to the game.
                    mobAdCallback.onUserEarnedReward(admobId, admobCustomData);
                }
            });
            // 0 means the show was requested. Display failures arrive later through
            // onAdFailedToShowFullScreenContent, not as a return code.
            return 0;
        } else {
            LogUtils.e(ADMOB_TAG + "showAdmob The rewarded ad wasn't ready yet.");
            return -3;
        }
    }


    /**
     * Forwards each full-screen event to mobAdCallback, and skips it when that callback is null.
     */
    private void addAdMobCallback(final String admobId, final RewardedAd rewardedAd, final MobAdCallback mobAdCallback) {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                LogUtils.d(ADMOB_TAG + "showAdmob onAdShowedFullScreenContent() Ad showed fullscreen content.");
                if (mobAdCallback != null) {
                    mobAdCallback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                LogUtils.d(ADMOB_TAG + "showAdmob onAdFailedToShowFullScreenContent() Ad failed to show fullscreen content.");
                if (mobAdCallback != null) {
                    mobAdCallback.onAdFailedToShowFullScreenContent(adError);
                }
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                LogUtils.d(ADMOB_TAG + "showAdmob onAdImpression() Ad recorded an impression.");
                if (mobAdCallback != null) {
                    mobAdCallback.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                LogUtils.d(ADMOB_TAG + "showAdmob onAdClicked() Ad was clicked.");
                if (mobAdCallback != null) {
                    mobAdCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                LogUtils.d(ADMOB_TAG + "showAdmob onAdDismissedFullScreenContent() Ad dismissed fullscreen content.");
                if (mobAdCallback != null) {
                    mobAdCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }


}
