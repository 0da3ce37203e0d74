/*
 * Adds a user to the common result. userInfo is null until setUserInfo is called, so check
 * getResult before using it.
 */
package com.q1.sdk.abroad.entity;

/**
 * A bind result for the game; on success it carries the user.
 */
public class BindingResult extends Result {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
