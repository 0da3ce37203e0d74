/*
 * Declares the account operations a login implementation provides: login through several
 * providers, automatic and guest login, binding and unbinding, logout, and reporting the latest
 * session and login platform.
 */
package com.q1.sdk.abroad.manager;

import com.q1.sdk.abroad.callback.SessionCallback;

public interface UserManager {

    void login();

    void autoLogin();

    void guestLogin();

    void googleLogin();

    void facebookLogin();

    void twitterLogin();

    void snLogin();

    void hwLogin();

    void twLogin();

    void shenhunLogin();

    void twV3Login();

    void amazonLogin();

    void awLogin();

    void binding(int type, boolean isAutoSwitch);

    void showBinding();

    void unbinding(String uid);

    void logout();

    void getLatestSession(SessionCallback callback);

    int getLatestLoginPlatform();
}
