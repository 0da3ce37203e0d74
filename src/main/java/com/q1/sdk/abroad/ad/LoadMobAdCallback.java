/*
 * Receives one load outcome per ad unit id, with the error on failure.
 */
package com.q1.sdk.abroad.ad;

import com.google.android.gms.ads.LoadAdError;

/**
 * 激励广告加载结果, 每个广告位 id 回调一次.
 */
public interface LoadMobAdCallback {

    void onAdFailedToLoad(String admobId, LoadAdError loadAdError);

    void onAdLoaded(String admobId);
}
