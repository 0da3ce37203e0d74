/*
 * Turns a successful login reply into a stored user, records which platform was used and reports
 * the login. It then closes the SDK views and hands the stored user to CallbackMgr. The login type
 * given to the constructor drives both the saved platform and the reported event, and it is passed
 * to CallbackMgr on both success and failure. Errors show the base class toast and forward the
 * code and message to CallbackMgr.
 */
package com.q1.sdk.abroad.callback;

import android.text.TextUtils;
import android.util.Log;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginEntity;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.ViewManagerUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes a login. It builds the user from the returned tokens and stores it with the latest
 * login platform. It then reports the login, closes the SDK views and notifies CallbackMgr.
 */
public class DefaultLoginCallbackImpl extends DefaultRequestCallback<LoginEntity> {
    /**
     * Null with the one-argument constructor, which skips the openinfo merge.
     */
    private String mOpenInfo;
    private int mLoginType;

    public DefaultLoginCallbackImpl(int loginType) {
        mLoginType = loginType;
    }
    public DefaultLoginCallbackImpl(int loginType, String openinfo) {
        mOpenInfo = openinfo;
        mLoginType = loginType;
    }

    @Override
    public void onSuccess(LoginEntity data) {
        super.onSuccess(data);
        UserInfo userInfo = new UserInfo(data.getResult().getAccessToken(), data.getResult().getRefreshToken());
        // The extra value is stored as a string under "usertypelist" inside the openinfo JSON. If
        // that JSON cannot be parsed, the openinfo is left unchanged and the login continues.
        if(!TextUtils.isEmpty(mOpenInfo)){
            try {
                JSONObject jsonObject = new JSONObject(userInfo.getOpenInfo());
                jsonObject.put("usertypelist", mOpenInfo);
                userInfo.setOpenInfo(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reported before the user is saved, using the user id built from the tokens.
        reportSdkLogin(userInfo);

        Q1SpUtils.saveUserTypeList(userInfo.getUserTypeList());
        Log.d("Q1Sdk","data.getOpeninfo is:"+userInfo.getOpenInfo());
        Log.d("Q1Sdk","mOpenInfo is:"+mOpenInfo);
        Log.d("Q1Sdk","data.getUsertypelist is:"+userInfo.getUserTypeList());

        // Saved before the platform and callbacks, so that the AccountUtils.getUserInfo call below
        // can return this user.
        AccountUtils.saveUserInfo(userInfo);
        int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
        // Login types 1 and 2 depend on the channel type. Type 1 saves 9 for channel 2, 12 for
        // channel 5 and 1 otherwise, and type 2 saves 8, 13 or 2. The other listed types map to
        // fixed values, for example 11 to 14 and 12 to 15. An unlisted type such as 4 saves
        // nothing.
        if (mLoginType == 1) {
            if (channelType == 2) {
                Q1SpUtils.saveLatestLoginPlatform(9);
            } else if (channelType == 5) {
                Q1SpUtils.saveLatestLoginPlatform(12);
            } else {
                Q1SpUtils.saveLatestLoginPlatform(1);
            }
        } else if (mLoginType == 2) {
            if (channelType == 2) {
                Q1SpUtils.saveLatestLoginPlatform(8);
            } else if (channelType == 5) {
                Q1SpUtils.saveLatestLoginPlatform(13);
            } else {
                Q1SpUtils.saveLatestLoginPlatform(2);
            }
        } else if (mLoginType == 3) {
            Q1SpUtils.saveLatestLoginPlatform(3);

        } else if (mLoginType == 11) {
            Q1SpUtils.saveLatestLoginPlatform(14);

        } else if (mLoginType == 5) {
            Q1SpUtils.saveLatestLoginPlatform(4);

        } else if (mLoginType == 6) {
            Q1SpUtils.saveLatestLoginPlatform(5);

        } else if (mLoginType == 7) {
            Q1SpUtils.saveLatestLoginPlatform(6);

        } else if (mLoginType == 8) {
            Q1SpUtils.saveLatestLoginPlatform(7);

        } else if (mLoginType == 9) {
            Q1SpUtils.saveLatestLoginPlatform(10);

        } else if (mLoginType == 10) {
            Q1SpUtils.saveLatestLoginPlatform(11);

        } else if (mLoginType == 12) {
            Q1SpUtils.saveLatestLoginPlatform(15);

        }
        thinkingLogin(userInfo.getUserId());
        // The SDK views close first: onLoginSucceed may open the visitor's bind hint.
        ViewManagerUtils.close();
        CallbackMgr.getInstance().onLoginSucceed(AccountUtils.getUserInfo(), mLoginType);
        LogUtils.d(userInfo);

    }

    private void thinkingLogin(String userId) {
        Map<String, Object> eventProperties = new HashMap<>();
        // The event carries the raw login type, not the saved platform value.
        eventProperties.put("loginType", mLoginType);
        // Sets the user id before the "login" event is tracked.
        ReportHelper.login(userId);
        ReportHelper.track("login", eventProperties);
    }


    private void reportSdkLogin(UserInfo userInfo) {
        EventParams params = new EventParams.Builder()
                .userId(userInfo.getUserId())
                .build();
        Reporter.getInstance().trackSdkLogin(params);
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        // A literal 13 is passed as the last argument.
        CallbackMgr.getInstance().onLoginFailed(code, msg, mLoginType,13);
        Log.e("AW","DefaultLoginCallbackImpl onError:"+code+",msg:"+msg);
    }
}
