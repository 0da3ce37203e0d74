/*
 * Runs a browser-style OAuth 2 sign-in with Twitter. signIn stores the caller's callback, creates
 * a fresh random state and opens the authorize URL, either through an ACTION_VIEW intent or in
 * TwitterLoginActivity. The outcome arrives later through dispatchTwitterLoginSuccess or
 * dispatchTwitterLoginError, and success is accepted only when its state matches the one from the
 * latest signIn. Nothing is set up unless the channel type is 0 and a client id is configured.
 */
package com.q1.sdk.abroad.manager.impl;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.ui.twitter.TwitterLoginActivity;
import com.q1.sdk.abroad.util.DeviceUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.SpUtils;

import java.util.UUID;

public class TwitterLoginManagerImpl implements LoginManager {
    /**
     * Request code for the ACTION_VIEW launch. onActivityResult only logs it, because the login
     * outcome comes through the dispatch methods.
     */
    private static final int REQ_TWITTER = 95953;
    /**
     * getLoginUrl replaces the client_id and redirect_uri placeholders and the state value in this
     * template. A string stored in preferences under twitterV2URL takes its place.
     */
    private static final String DEFAULT_URL="https://twitter.com/i/oauth2/authorize?response_type=code&client_id=${client_id}&redirect_uri=${redirect_uri}&scope=tweet.read%20users.read%20follows.read%20offline.access&state=state&code_challenge=challenge&code_challenge_method=plain";
    private boolean mInit = false;
    private LoginCallback mCallback;
    /**
     * State for the current attempt, compared with the state in the redirect to reject replies
     * that belong to another attempt.
     */
    private String mState;

    public TwitterLoginManagerImpl() {
        //非冰川平台,不初始化twitter
        if (Q1Sdk.sharedInstance().getConfig().getChannelType() != 0) {
            LogUtils.e("非冰川平台,不初始化twitter");
            return;
        }

        init();
    }

    private void init() {
        // Without a client id, login stays disabled and every signIn fails at once with code 1002.
        if (TextUtils.isEmpty(Q1Utils.twitterClientId())) {
            mInit = false;
            ReportHelper.track("twitter_login_init_fail", ParamsHelper.createParams("msg", "Cannot config twitter key or secret in string.xml"));
            LogUtils.e("TwitterLoginManagerImpl:init,Cannot find twitter_client_id in AndroidManifest.xml");
            return;
        }

        ReportHelper.track("twitter_login_init_suc");
        mInit = true;
    }

    @Override
    public void signIn(LoginCallback callback) {
        if (!mInit) {
            // Reports through the passed callback directly, so callback must not be null.
            callback.onFailed(1002, "TwitterLoginManagerImpl:signIn, TwitterLoginManagerImpl not init");
            return;
        }
        mCallback = callback;
        //每次登录一个新的state,回调时校验
        mState = UUID.randomUUID().toString();
        ReportHelper.track("twitter_launch_login");
        //明确指定,走H5,或者没安装twitter运用时,走H5
        if (!DeviceUtils.packageInstalled("com.twitter.android") || SpUtils.getBoolean("twitterV2CONTROL")) {
            // When the com.twitter.android package is not installed, or the twitterV2CONTROL
            // preference is true, the URL opens through ACTION_VIEW for result. Otherwise
            // TwitterLoginActivity loads it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getLoginUrl()));
            Q1Sdk.sharedInstance().getActivity().startActivityForResult(intent, REQ_TWITTER);
        } else {
            TwitterLoginActivity.launch(Q1Sdk.sharedInstance().getActivity(), getLoginUrl());
        }

        LogUtils.d("TwitterLoginManagerImpl:signIn,url=" + getLoginUrl());
    }

    private String getLoginUrl() {
        String oauthUri = SpUtils.getString("twitterV2URL",DEFAULT_URL);
        String client_id = Q1Utils.twitterClientId();
        String redirect_uri = "bctw://" + Q1Utils.getPackageName() + ".callback";
        return oauthUri.replace("${client_id}", client_id).replace("${redirect_uri}", redirect_uri)
                .replaceAll("([?&]state=)[^&]*", "$1" + mState);
    }

    @Override
    public void signOut() {
        if (!mInit) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mInit) {
            return;
        }

        if (requestCode == REQ_TWITTER) {
            LogUtils.d("TwitterLoginManagerImpl:onActivityResult,twitter登录页面返回");
        }
    }

    public void dispatchTwitterLoginError(String info) {
        //登录失败
        if (mCallback != null) {
            mCallback.onFailed(1002, info);
        }
    }

    public void dispatchTwitterLoginSuccess(String token) {
        //state不符,不是本次登录的回调
        if (!TextUtils.equals(mState, Uri.parse("?" + token).getQueryParameter("state"))) {
            dispatchTwitterLoginError("state does not match");
            return;
        }
        //登录成功
        LoginParams params = new LoginParams();
        // The whole query string is passed on as the token, with an empty user id and the package
        // name in ext.
        params.token = token;
        params.userId = "";
        params.ext = Q1Utils.getPackageName();
        if (mCallback != null) {
            mCallback.onSucceed(params);
        }
    }
}
