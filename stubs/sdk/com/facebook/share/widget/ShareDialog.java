/* Stand-in for the Facebook Android SDK (com.facebook.share.widget): show starts the share screen for the
 * registered request code; when the host forwards that result to the CallbackManager, the registered callback
 * gets a result whose post id is derived from the signed-in user and the content. Content without a photo
 * bitmap fails at once. RESULT_CANCELED, or a test's own call, cancels or fails the next share. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static final String ACTION_SHARE = "com.facebook.SHARE";

    private static boolean nextCancel;
    private static String nextError;

    private final Activity activity;
    private int requestCode = 64207;
    private FacebookCallback<Sharer.Result> callback;
    private String shownContent;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next share result is a cancel; reset after use. */
    public static void setNextCancel() {
        nextCancel = true;
    }

    /** Test hook: the next share result is an error with this message; reset after use. */
    public static void setNextError(String message) {
        nextError = message;
    }

    /**
     * Always true for link and photo content, while the SDK's answer depends on what the device
     * can show, such as an installed Facebook app.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The result Intent is ignored: the SDK reads the outcome and post id from it,
                // while this stub takes them from the test hooks, the result code and a hash.
                return finishShow(resultCode);
            }
        });
    }

    public void show(ShareLinkContent content) {
        start("link:" + content.getContentUrl());
    }

    public void show(SharePhotoContent content) {
        StringBuilder description = new StringBuilder("photos:");
        for (SharePhoto photo : content.getPhotos()) {
            Bitmap bitmap = photo.getBitmap();
            if (bitmap == null) {
                if (callback != null) callback.onError(new FacebookException("Cannot share a photo without a bitmap"));
                return;
            }
            description.append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(';');
        }
        start(description.toString());
    }

    private void start(String description) {
        shownContent = description;
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("content", description), requestCode);
    }

    private boolean finishShow(int resultCode) {
        if (shownContent == null) return false;
        String description = shownContent;
        shownContent = null;
        boolean cancel = nextCancel;
        String error = nextError;
        nextCancel = false;
        nextError = null;
        if (callback == null) return true;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (cancel || resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            AccessToken token = AccessToken.getCurrentAccessToken();
            String userId = token != null ? token.getUserId() : "0";
            callback.onSuccess(new Sharer.Result(userId + "_" + (description.hashCode() & 0x7fffffff)));
        }
        return true;
    }
}
