/*
 * Extends Result with the logged-in user's info and an int login type, which reads 0 until set.
 * toString prints only these two fields and nothing inherited from Result.
 */
package com.q1.sdk.abroad.entity;

public class LoginResult extends Result {

    private UserInfo mUserInfo;
    private int mLoginType;

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int mLoginType) {
        this.mLoginType = mLoginType;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "mUserInfo=" + mUserInfo +
                ", mLoginType=" + mLoginType +
                '}';
    }
}
