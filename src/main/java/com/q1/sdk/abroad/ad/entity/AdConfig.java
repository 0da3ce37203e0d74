package com.q1.sdk.abroad.ad.entity;

/**
 * 广告归因 SDK 的初始化配置.
 */
public class AdConfig {

    /**
     * 应用 token (adjust)
     */
    public String appToken;
}
