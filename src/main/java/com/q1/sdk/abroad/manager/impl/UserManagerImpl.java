/*
 * Three paths share one pattern. Platform logins and binds look up the LoginManager registered
 * under a name on Q1Sdk, sign in there, then pass the platform token to HttpHelper, whose callback
 * finishes the login or bind. Channel logins only log the sign-in outcome, and session and guest
 * logins go straight to the server. When a named manager is missing, the call logs and returns
 * without any callback. Logout clears the stored session values before it signs out of every
 * registered platform and reports the logout.
 */
package com.q1.sdk.abroad.manager.impl;

import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.CallbackMgr;
import com.q1.sdk.abroad.callback.DefaultBindingCallbackImpl;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.callback.SessionCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.ViewManagerUtils;

/**
 * The game's login entry. Each platform's LoginManager signs in, then the token goes to the server's third-party
 * login with a DefaultLoginCallbackImpl of the platform's login type (1 Google, 2 Facebook, 5 Huawei, 11 Twitter);
 * a platform failure goes to CallbackMgr.onLoginFailed with the platform's form (14 Google, 15 Facebook, 16 Huawei).
 * The channel managers (Sn, ShenHun, Tw, TwV3) do the server login and report their failures themselves.
 */
public class UserManagerImpl implements UserManager {

    /**
     * Also sent as the bind request's source, so binds started here reach the server under this
     * string.
     */
    private static final String TAG = "UserManagerImpl";

    /** Login types (LoginResult.loginType). */
    private static final int LOGIN_GOOGLE = 1;
    private static final int LOGIN_FACEBOOK = 2;
    private static final int LOGIN_GUEST = 3;
    private static final int LOGIN_SESSION = 4;
    private static final int LOGIN_HUAWEI = 5;
    private static final int LOGIN_TWITTER = 11;

    /** Failure forms of CallbackMgr.onLoginFailed; Twitter has none of its own and gets the generic text. */
    private static final int FORM_Q1 = 13;
    private static final int FORM_GOOGLE = 14;
    private static final int FORM_FACEBOOK = 15;
    private static final int FORM_HUAWEI = 16;
    private static final int FORM_NONE = 0;

    /** The server's code for a token it cannot verify. */
    private static final int CODE_NO_SESSION = 1001;

    /** The managers of logout, by the names Q1Sdk registers them under. */
    private static final String[] LOGIN_MANAGERS = {"googleLoginManager", "fbLoginManager", "twitterLoginManager",
            "hwLoginManager", "snLoginManager", "shenhunLoginManager", "twLoginManager", "twV3LoginManager"};

    /**
     * With a stored session, the auto login; otherwise a guest login.
     */
    @Override
    public void login() {
        // Only the refresh token decides, not the session: a device with a refresh token but an
        // empty session still tries the auto login.
        if (!TextUtils.isEmpty(AccountUtils.getRefreshToken())) {
            autoLogin();
        } else {
            guestLogin();
        }
    }

    /**
     * New tokens for the stored session's user (login type 4, the saved platform stays as it was).
     */
    @Override
    public void autoLogin() {
        String refreshToken = AccountUtils.getRefreshToken();
        // Checked again because autoLogin is public and may be called without login's check. An
        // empty token fails at once with 1001 and no request is sent.
        if (TextUtils.isEmpty(refreshToken)) {
            LogUtils.w(TAG, "autoLogin: no session to refresh");
            CallbackMgr.getInstance().onLoginFailed(CODE_NO_SESSION, "no session to refresh", LOGIN_SESSION, FORM_Q1);
            return;
        }
        HttpHelper.refreshToken(refreshToken, new DefaultLoginCallbackImpl(LOGIN_SESSION), new CancellationTokenSource());
    }

    @Override
    public void guestLogin() {
        // Unlike autoLogin, nothing is checked first, so a guest login is sent even when a session
        // is stored.
        HttpHelper.guestLogin(new DefaultLoginCallbackImpl(LOGIN_GUEST), new CancellationTokenSource());
    }

    @Override
    public void googleLogin() {
        // "2" is Google's bind-type code, the same value binding sends for case 2; the app id is
        // the Google client id from MetaUtils.
        thirdLogin("googleLoginManager", MetaUtils.googleClientId(), "2", LOGIN_GOOGLE, FORM_GOOGLE);
    }

    @Override
    public void facebookLogin() {
        // "1" is Facebook's bind-type code, matching case 1 of binding.
        thirdLogin("fbLoginManager", Q1Utils.facebookAppId(), "1", LOGIN_FACEBOOK, FORM_FACEBOOK);
    }

    /**
     * The token is the redirect's whole query (code and state); the server finds the Twitter user from it.
     */
    @Override
    public void twitterLogin() {
        thirdLogin("twitterLoginManager", Q1Utils.twitterClientId(), "20", LOGIN_TWITTER, FORM_NONE);
    }

    @Override
    public void hwLogin() {
        thirdLogin("hwLoginManager", huaweiAppId(), "8", LOGIN_HUAWEI, FORM_HUAWEI);
    }

    @Override
    public void snLogin() {
        // No token goes to HttpHelper here, unlike the platform logins; the channel manager does
        // the server login itself.
        channelLogin("snLoginManager");
    }

    @Override
    public void twLogin() {
        channelLogin("twLoginManager");
    }

    @Override
    public void shenhunLogin() {
        channelLogin("shenhunLoginManager");
    }

    @Override
    public void twV3Login() {
        channelLogin("twV3LoginManager");
    }

    @Override
    public void amazonLogin() {
        // Logs only; the game gets no login callback, so it must not wait for one.
        LogUtils.w(TAG, "amazonLogin: no Amazon login in this SDK");
    }

    @Override
    public void awLogin() {
        // Same as amazonLogin: a log line and no callback.
        LogUtils.w(TAG, "awLogin: no Aw login in this SDK");
    }

    /**
     * Signs in at the platform of the bind type (1 Facebook, 2 Google, 8 Huawei, 20 Twitter) and binds that
     * account to the user logged in; the result reaches the game's onBindingCallback.
     */
    @Override
    public void binding(int type, boolean isAutoSwitch) {
        LogUtils.d(TAG, "binding type " + type + ", isAutoSwitch " + isAutoSwitch);
        // The case values are the bind-type codes that are also sent as type, e.g. 8 sends "8". An
        // unknown type is only logged, and the game gets no bind callback.
        switch (type) {
            case 1:
                bind("fbLoginManager", Q1Utils.facebookAppId(), "1");
                break;
            case 2:
                bind("googleLoginManager", MetaUtils.googleClientId(), "2");
                break;
            case 8:
                bind("hwLoginManager", huaweiAppId(), "8");
                break;
            case 20:
                bind("twitterLoginManager", Q1Utils.twitterClientId(), "20");
                break;
            default:
                LogUtils.w(TAG, "binding: no login in this SDK for type " + type);
                break;
        }
    }

    @Override
    public void showBinding() {
        // Shows the visitor hint; nothing here checks that the user is a guest.
        ViewManagerUtils.showVisitorLoginHint();
    }

    @Override
    public void unbinding(String uid) {
        // Logs only; no request is sent and no callback fires.
        LogUtils.w(TAG, "unbinding " + uid + ": the server has no unbind");
    }

    /**
     * Forgets the session (the saved platform stays) and signs out of every platform.
     */
    @Override
    public void logout() {
        // Cleared with "" rather than removed, so later reads see empty strings; login() then
        // finds no refresh token and falls back to a guest login.
        AccountUtils.saveSession("");
        Q1SpUtils.saveRefreshToken("");
        Q1SpUtils.saveUserId("");
        Q1SpUtils.saveOpenInfo("");
        Q1SpUtils.saveUserTypeList("");
        // Signs out in array order. Names that are not registered give null and are skipped.
        for (String name : LOGIN_MANAGERS) {
            LoginManager manager = (LoginManager) Q1Sdk.sharedInstance().getManager(name);
            if (manager != null) {
                manager.signOut();
            }
        }
        Reporter.getInstance().trackLogout();
    }

    @Override
    public void getLatestSession(SessionCallback callback) {
        // Calls back at once with whatever AccountUtils holds, without contacting the server.
        callback.onSession(AccountUtils.getUserInfo());
    }

    @Override
    public int getLatestLoginPlatform() {
        return Q1SpUtils.latestLoginPlatform();
    }

    /**
     * Shared by the four platform logins. The arguments are final so the anonymous callback can
     * use them after signIn returns. A sign-in success posts the platform token and user id to the
     * server. A sign-in failure goes straight to the game with the platform's login type and form.
     * The server's answer is handled by DefaultLoginCallbackImpl.
     */
    private void thirdLogin(String managerName, final String appId, final String userType, final int loginType,
            final int form) {
        LoginManager manager = loginManager(managerName);
        if (manager == null) {
            return;
        }
        manager.signIn(new LoginCallback() {
            @Override
            public void onSucceed(LoginParams params) {
                HttpHelper.thirdLogin(appId, params.token, userType, params.userId,
                        new DefaultLoginCallbackImpl(loginType), new CancellationTokenSource());
            }

            @Override
            public void onFailed(int code, String msg) {
                CallbackMgr.getInstance().onLoginFailed(code, msg, loginType, form);
            }
        });
    }

    /**
     * managerName is final so the anonymous callback's log lines can use it; both branches only
     * log.
     */
    private void channelLogin(final String managerName) {
        LoginManager manager = loginManager(managerName);
        if (manager == null) {
            return;
        }
        manager.signIn(new LoginCallback() {
            @Override
            public void onSucceed(LoginParams params) {
                LogUtils.d(TAG, managerName + " signed in " + params.userId);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, managerName + " sign-in failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Like thirdLogin but ends in a bind. force is false, so an account already owned by another
     * user is not taken over by this request. A sign-in failure is only logged, so the game's bind
     * callback is not called in that case.
     */
    private void bind(final String managerName, final String appId, final String type) {
        LoginManager manager = loginManager(managerName);
        if (manager == null) {
            return;
        }
        manager.signIn(new LoginCallback() {
            @Override
            public void onSucceed(LoginParams params) {
                HttpHelper.binding(appId, params.token, params.userId, type, false,
                        new DefaultBindingCallbackImpl(appId, params.token, params.userId, type), TAG);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "binding: " + managerName + " sign-in failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Returns null for an unregistered name after logging it. The cast assumes a registered name
     * holds a LoginManager.
     */
    private LoginManager loginManager(String name) {
        LoginManager manager = (LoginManager) Q1Sdk.sharedInstance().getManager(name);
        if (manager == null) {
            LogUtils.w(TAG, name + " is not registered");
        }
        return manager;
    }

    /**
     * The HMS app id of the manifest (meta-data com.huawei.hms.client.appid, "appid=<id>").
     */
    private static String huaweiAppId() {
        // Example: a meta-data value "appid=12345" gives "12345"; a value without the prefix is
        // returned unchanged.
        return MetaUtils.getString("com.huawei.hms.client.appid").replace("appid=", "");
    }
}
