/*
 * Login result callback: login parameters on success, code and message on failure.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.abroad.entity.LoginParams;

public interface LoginCallback {
    void onSucceed(LoginParams data);
    void onFailed(int code, String msg);
}
