/*
 * Single-method callback handing the caller the UserInfo of the latest login.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.abroad.entity.UserInfo;

/**
 * Gets the session of the latest login: the stored user, an empty UserInfo when nobody is logged in.
 */
public interface SessionCallback {
    void onSession(UserInfo userInfo);
}
