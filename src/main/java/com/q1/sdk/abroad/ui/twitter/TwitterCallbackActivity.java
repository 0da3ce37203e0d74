/*
 * Receives the redirect at the end of Twitter login as an intent data URI. It first closes the web
 * login screen, then passes the URI's query string to the registered twitter login manager, as
 * success when present or error when empty. The activity finishes immediately in onCreate and
 * shows no UI.
 */
package com.q1.sdk.abroad.ui.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.q1.common.app.ActivityManager;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.impl.TwitterLoginManagerImpl;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.StringUtil;

public class TwitterCallbackActivity extends Activity {

    private String TAG = TwitterCallbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the WebView login screen so it does not stay in the back stack once the callback
        // arrives.
        ActivityManager.getInstance().finishActivity(TwitterLoginActivity.class);
        String queryString = queryString(getIntent());
        dealResult(queryString);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void dealResult(String queryString) {
        TwitterLoginManagerImpl manager = ((TwitterLoginManagerImpl) Q1Sdk.sharedInstance().getManager("twitterLoginManager"));
        // With no manager registered, no success or error is dispatched; onCreate still finishes
        // the activity.
        if (manager == null) {
            LogUtils.e(TAG, "TwitterCallbackActivity:dealResult,twitterLoginManager is null");
            return;
        }
        if(!TextUtils.isEmpty(queryString)) {
            // The raw query is decoded by unicodeStr2String before it reaches the manager.
            manager.dispatchTwitterLoginSuccess(StringUtil.unicodeStr2String(queryString));
        } else {
            manager.dispatchTwitterLoginError("queryString is empty");
        }
    }

    /**
     * Returns "" when the intent has no data. getQuery can return null for a URI without a query,
     * and TextUtils.isEmpty treats that as empty, so it takes the error path.
     */
    private String queryString(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null)
            return "";

        LogUtils.d(TAG, "scheme: " + uri.getScheme());
        LogUtils.d(TAG, "host: " + uri.getHost());
        LogUtils.d(TAG, "path: " + uri.getPath());
        LogUtils.d(TAG, "queryString: " + uri.getQuery());
        LogUtils.d(TAG, "queryParameter: " + uri.getQueryParameter("param"));
        return uri.getQuery();
    }

}
