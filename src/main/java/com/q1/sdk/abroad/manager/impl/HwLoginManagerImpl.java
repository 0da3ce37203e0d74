/*
 * Signs a user in with a Huawei ID through HMS and passes the id token and open id to a
 * LoginCallback. The constructor only checks that the HMS auth service class can be loaded. signIn
 * builds the auth service, stores the callback and launches the sign-in activity with request code
 * 8888. The host must forward activity results to onActivityResult, which parses the returned
 * intent and reports success or failure to the stored callback.
 */
package com.q1.sdk.abroad.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.LogUtils;

public class HwLoginManagerImpl implements LoginManager {

    /**
     * Public so the host can recognise this result; onActivityResult ignores every other code.
     */
    public static final int REQUEST_CODE_HW_LOGIN = 8888;

    /**
     * Created anew on each signIn, so signOut does nothing until the first sign-in attempt.
     */
    private HuaweiIdAuthService mService;

    private LoginCallback mCallback;

    private boolean mInit;

    /**
     * Init only checks that the HMS auth class is present. When it is missing, signIn fails with
     * 1002 and every other method below returns without doing anything.
     */
    public HwLoginManagerImpl() {
        // Only ClassNotFoundException is caught. The check loads the class but creates no HMS
        // objects.
        try{
            Class.forName("com.huawei.hms.support.hwid.service.HuaweiIdAuthService");
            mInit = true;

            ReportHelper.track("hw_login_init_suc");
        } catch (ClassNotFoundException e) {
            mInit = false;

            ReportHelper.track("hw_login_init_fail", ParamsHelper.createParams("msg", e.getMessage()));
        }
    }

    @Override
    public void signIn(LoginCallback callback) {
        // This failure goes straight to the given callback and leaves mCallback unchanged. The
        // success path, by contrast, stores the callback first.
        if(!mInit) {
            callback.onFailed(1002, "HwLoginManagerImpl:signIn, HwLoginManagerImpl not init");
            return;
        }
        mCallback = callback;

        // The default auth parameters plus setIdToken make the result carry an id token for the
        // login params.
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(
                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().createParams();
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        mService = HuaweiIdAuthManager.getService(activity, authParams);
        ReportHelper.track("hw_launch_login");
        activity.startActivityForResult(mService.getSignInIntent(), REQUEST_CODE_HW_LOGIN);
    }

    @Override
    public void signOut() {
        if (mService != null && mInit) {
            mService.signOut();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!mInit) {
            return;
        }
        if (requestCode == REQUEST_CODE_HW_LOGIN) {
            // resultCode is not checked; the outcome comes only from parsing data.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                LogUtils.e("hw sign in succeed");
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();

                LoginParams params = new LoginParams();
                // token is the id token requested in signIn, and userId is the open id.
                params.token = huaweiAccount.getIdToken();
                params.userId = huaweiAccount.getOpenId();
                LogUtils.d("hw token received: " + (params.token != null));
                if (mCallback != null) {
                    mCallback.onSucceed(params);
                }
            } else {
                // The failure code and message come from the task's exception, read as an HMS
                // ApiException, and go to the callback unchanged.
                int code = ((ApiException) authHuaweiIdTask.getException()).getStatusCode();
                String msg = ((ApiException) authHuaweiIdTask.getException()).getMessage();
                LogUtils.e("sign in failed : " + code);

                if (mCallback != null) {
                    mCallback.onFailed(code, msg);
                }
            }
        }
    }
}
