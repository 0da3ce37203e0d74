/*
 * Handles the server reply to an account binding request. On success it records the latest login
 * platform from the returned user type and the channel type, then sends a result holding the
 * stored user to CallbackMgr. On failure it either reopens the force-binding hint or sends a
 * failure result.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingEntity;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ViewManagerUtils;

public class DefaultBindingCallbackImpl extends DefaultRequestCallback<BindingEntity> {

    /**
     * Held only to reopen the force-binding hint on error code 6.
     */
    private final String mAppId;
    private final String mToken;
    private final String mUserId;
    private final String mUserType;

    public DefaultBindingCallbackImpl(String appId, String token, String userId, String userType) {
        mAppId = appId;
        mToken = token;
        mUserId = userId;
        mUserType = userType;
    }

    @Override
    public void onSuccess(BindingEntity data) {
        super.onSuccess(data);
        LogUtils.d("binding onSuccess");
        // The saved platform depends on user type and channel type. User type 1 saves 8 for
        // channel 2, 13 for channel 5 and 2 otherwise. User type 2 saves 9, 12 or 1 in the same
        // way. Types 8, 9 and 20 ignore the channel, and any other type saves nothing, which keeps
        // the previous platform.
        int usertype = data.getResult().getUsertype();
        int channelType = Q1Sdk.sharedInstance().getConfig().getChannelType();
        if (usertype == 1) {
            if (channelType == 2){
                Q1SpUtils.saveLatestLoginPlatform(8);
            }else if (channelType == 5) {
                Q1SpUtils.saveLatestLoginPlatform(13);
            }else {
                Q1SpUtils.saveLatestLoginPlatform(2);
            }
        } else if (usertype == 2) {
            if (channelType == 2){
                Q1SpUtils.saveLatestLoginPlatform(9);
            }
            else if(channelType == 5){
                Q1SpUtils.saveLatestLoginPlatform(12);
            }
            else {
                Q1SpUtils.saveLatestLoginPlatform(1);
            }
        } else if (usertype == 8) {
            Q1SpUtils.saveLatestLoginPlatform(4);
        } else if (usertype == 9) {
            Q1SpUtils.saveLatestLoginPlatform(5);

        } else if (usertype == 20) {
            Q1SpUtils.saveLatestLoginPlatform(14);

        }
        // Code 0 selects the "binding_response_0" text, and the user comes from AccountUtils
        // rather than from the reply.
        dispatchBindingResult(0, AccountUtils.getUserInfo());
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.d("binding onError");
        // With forced binding enabled, code 6 shows only the hint: no toast appears and no result
        // reaches CallbackMgr.
        if (Q1Sdk.sharedInstance().getConfig().isCanForceBinding() && code == 6) {
            ViewManagerUtils.showForceBindingHint(mAppId, mToken, mUserId, mUserType);
        } else {
            super.onError(code, msg);
            // Failures carry a null user.
            dispatchBindingResult(code);
            // Code 8 also closes the SDK views after the result is sent.
            if (code == 8) {
                ViewManagerUtils.close();
            }
        }
    }

    private void dispatchBindingResult(int code) {
        dispatchBindingResult(code, null);
    }

    private void dispatchBindingResult(int code, UserInfo userInfo) {
        BindingResult result = new BindingResult();
        result.setResult(code);
        String msg;
        // For example, code 1007 gives "binding_response_1007" and -1 uses the "minus_1" name. Any
        // unlisted code, such as 6, falls back to the generic failure string.
        switch (code) {
            case 0:
            case 1001:
            case 1002:
            case 1007:
            case 1008:
            case 1502:
                msg = TextManager.getTextByStrName("binding_response_" + code);
                break;
            case -1:
                msg = TextManager.getTextByStrName("binding_response_minus_1");
                break;
            default:
                msg = TextManager.getTextByResId(R.string.binding_response_failure);
                break;
        }
        result.setMessage(msg);
        result.setUserInfo(userInfo);
        CallbackMgr.getInstance().onBindingResult(result, mUserType);
    }


}
