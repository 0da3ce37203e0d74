package com.q1.sdk.abroad.ad.ump;

/**
 * Invoked at most once, right after the ads SDK is initialised.
 */
public interface UmpCallback {

    /**
     * 并不代表 UMP 请求成功了
     * 如果需要提供隐私选项入口给用户, 需要调用 isPrivacySettingsButtonEnabled() 方法判断
     */
    void onRequestCallback();
}
