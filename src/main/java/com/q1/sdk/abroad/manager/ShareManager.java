/*
 * Both calls answer through ShareCallback, not a return value. The host must forward
 * onActivityResult for the callback to fire.
 */
package com.q1.sdk.abroad.manager;

import android.graphics.Bitmap;

import com.q1.sdk.abroad.callback.ShareCallback;

/**
 * Shares a link or a picture on a platform; its dialog answers through the host's activity results.
 */
public interface ShareManager extends Resultable {
    void shareUrl(String contentUrl, ShareCallback shareCallback);

    void shareImage(Bitmap bitmap, ShareCallback shareCallback);
}
