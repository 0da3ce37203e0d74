package com.q1.sdk.abroad.ad.ext;

import android.content.Context;

/**
 * Adjust-specific extras beyond the common advertiser interface.
 */
public interface IAdjustExt {

    /**
     * 获取adjustId
     * @return adjustId
     */
    String getAdjustId();

    /**
     * 获取google GAID
     * @param context 上下文
     * @param listener 监听器
     */
    void getGoogleId(Context context, OnGoogleIDListener listener);

    /**
     * Receives the Google advertising ID once it has been read.
     */
    interface OnGoogleIDListener {
        void onGoogleIdRead(String gaid);
    }
}
