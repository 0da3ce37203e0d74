/*
 * Shares a link or a bitmap through the Facebook ShareDialog. The constructor checks that the
 * Facebook SDK is present and creates one CallbackManager. Each share call stores its
 * ShareCallback in a single field, builds a fresh dialog registered on that manager with request
 * code 200, and shows it if that content type can be shown. The host must pass activity results to
 * onActivityResult, which forwards code 200 to the manager. The dialog's callback then reports
 * success, cancel or error to the stored ShareCallback and to ReportHelper.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.q1.sdk.abroad.callback.ShareCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.ShareManager;
import com.q1.sdk.abroad.util.LogUtils;

public class FacebookShareManagerImpl implements ShareManager {
    /**
     * This code is used both when registering each dialog's callback and to filter results in
     * onActivityResult, so the two uses must match.
     */
    private final int REQUEST_CODE_FB_SHARE = 200;

    private CallbackManager mCallbackManager;
    private ShareCallback mCallback;
    private boolean mInit;

    public FacebookShareManagerImpl() {
        try {
            // Loading the class by name turns a missing Facebook library into a caught exception,
            // which leaves mInit false so both share methods return without doing anything.
            Class.forName("com.facebook.CallbackManager");
        } catch (ClassNotFoundException e) {
            mInit = false;
            ReportHelper.track("fb_share_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
            return;
        }

        mCallbackManager = CallbackManager.Factory.create();
        mInit = true;

        ReportHelper.track("fb_share_init_suc");
    }

    @Override
    public void shareUrl(String contentUrl, ShareCallback shareCallback) {
        // When the manager is not set up, the call returns without calling shareCallback at all.
        if (!mInit) {
            return;
        }
        mCallback = shareCallback;

        ShareDialog shareDialog = getShareDialog();
        // If the dialog cannot show link content, nothing is shown and the callback is never
        // called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build());
        }
    }

    @Override
    public void shareImage(Bitmap bitmap, ShareCallback shareCallback) {
        if (!mInit) {
            return;
        }
        // The stored callback is replaced before the dialog is shown, so only the latest share's
        // callback receives a result.
        mCallback = shareCallback;

        ShareDialog shareDialog = getShareDialog();
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            shareDialog.show(new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mCallbackManager is null only when the constructor found no Facebook SDK.
        if (mCallbackManager == null) return;
        switch (requestCode) {
            case REQUEST_CODE_FB_SHARE:
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private ShareDialog getShareDialog() {
        // A new dialog is made on each share, bound to the current activity, and it registers
        // another callback on the shared manager. These callbacks read mCallback when the result
        // arrives, not the callback that was current when the dialog was built.
        ShareDialog shareDialog = new ShareDialog(Q1Sdk.sharedInstance().getActivity());
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mCallback.onSuccess();
                ReportHelper.track("fb_share_suc");
                LogUtils.d("facebookShare:  onSuccess    postId = ");
            }

            @Override
            public void onCancel() {
                mCallback.onCancel();
                ReportHelper.track("fb_share_cancel");
                LogUtils.d("facebookShare: onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                String msg = error.getMessage();
                mCallback.onFailed(msg);
                ReportHelper.track("fb_share_fail", ParamsHelper.createParams("msg", error.getMessage()));
                LogUtils.d("facebookShare: onError, " + msg);
            }
        }, REQUEST_CODE_FB_SHARE);
        return shareDialog;
    }

}
