/*
 * Keeps the signed-in account in storage by handing every read and write to Q1SpUtils, and builds
 * a UserInfo from what is stored. saveUserInfo writes a whole account at once, while getUserInfo
 * rebuilds one only when both session and refresh token are present.
 */
package com.q1.sdk.abroad.util;

import android.text.TextUtils;

import com.q1.sdk.abroad.constants.TimeConstants;
import com.q1.sdk.abroad.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AccountUtils {

    public static String getSession() {
        return Q1SpUtils.getSession();
    }

    public static void saveSession(String session) {
        Q1SpUtils.saveSession(session);
    }

    public static String getRefreshToken() {
        return Q1SpUtils.getRefreshToken();
    }

    public static void saveRefreshToken(String refreshToken) {
        Q1SpUtils.saveRefreshToken(refreshToken);
        // Stamping the time here keeps getLastLoginTime in step with a token refresh as well as a
        // full login. It is current milliseconds divided by TimeConstants.ONE_SECOND, the same
        // value saveUserInfo stores.
        Q1SpUtils.saveLoginTime(System.currentTimeMillis() / TimeConstants.ONE_SECOND);
    }

    public static long getLastLoginTime() {
        return Q1SpUtils.getLoginTime();
    }

    public static String getOpenInfo() {
        return Q1SpUtils.getOpenInfo();
    }

    public static String getUserId() {
        return Q1SpUtils.getUserId();
    }

    public static boolean isTrial() {
        return Q1SpUtils.isTrial();
    }

    public static UserInfo getUserInfo() {
        // Either value empty yields a blank UserInfo, so a signed-out caller gets an object rather
        // than null.
        if (TextUtils.isEmpty(getSession()) || TextUtils.isEmpty(getRefreshToken())) {
            return new UserInfo();
        }
        UserInfo info = new UserInfo(getSession(), getRefreshToken(), getOpenInfo());
        // The stored email travels in extra as a one-key JSON object under "email".
        Map<String,Object> map=new HashMap<>();
        map.put("email",getEmail());
        info.setExtra(GsonUtils.toJson(map));
        return info;
    }

    private static String getEmail() {
        return Q1SpUtils.getEmail();
    }

    public static void saveUserInfo(UserInfo info) {
        Q1SpUtils.saveSession(info.getSession());
        Q1SpUtils.saveRefreshToken(info.getRefreshToken());
        Q1SpUtils.saveUserId(info.getUserId());
        Q1SpUtils.saveOpenInfo(info.getOpenInfo());
        // Trial is true only for the exact string "1"; null or any other value stores false.
        Q1SpUtils.saveTrial(Objects.equals(info.getIsTry(), "1"));
        Q1SpUtils.saveLoginTime(System.currentTimeMillis() / TimeConstants.ONE_SECOND);
    }

    public static boolean isVisitor() {
        // A stored trial flag alone is not enough; without a refresh token the user is not a
        // visitor.
        return !TextUtils.isEmpty(getRefreshToken()) && isTrial();
    }

    @Deprecated
    public static void saveIdAuth(int id) {
        Q1SpUtils.saveIdAuth(id);
    }

    @Deprecated
    public static int getIdAuth() {
        return Q1SpUtils.getIdAuth();
    }

    public static void saveEmail(String email) {
        Q1SpUtils.saveEmail(email);
    }

    public static void saveOpenInfo(String openInfo) {
        Q1SpUtils.saveOpenInfo(openInfo);
    }
}
