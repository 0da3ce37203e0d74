/*
 * Listens to one rewarded ad's display: the full-screen lifecycle events carry no arguments, while
 * the reward call identifies the ad unit and returns the custom data set at show time.
 */
package com.q1.sdk.abroad.ad;

import com.google.android.gms.ads.AdError;

/**
 * 激励广告展示与奖励回调.
 */
public interface MobAdCallback {

    /**
     * 用户获得奖励
     *
     * @param admobId    广告位 id
     * @param customData 展示时设置的服务端校验自定义数据
     */
    void onUserEarnedReward(String admobId, String customData);

    void onAdShowedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdImpression();

    void onAdClicked();

    void onAdDismissedFullScreenContent();
}
