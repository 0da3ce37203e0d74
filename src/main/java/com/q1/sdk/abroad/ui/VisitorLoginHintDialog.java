/*
 * Prompts a guest user to link a Google or Facebook account: tapping either icon signs in through
 * the matching login manager, and a successful sign-in hands the platform's app id, token and user
 * id to binding, which posts them to HttpHelper.binding with a DefaultBindingCallbackImpl. Failed
 * sign-ins are ignored, so the dialog simply stays open.
 */
package com.q1.sdk.abroad.ui;

import android.view.View;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.base.BaseDialog;
import com.q1.sdk.abroad.callback.DefaultBindingCallbackImpl;
import com.q1.sdk.abroad.callback.LoginCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginParams;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.manager.LoginManager;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class VisitorLoginHintDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_visitor_login_hint;
    }

    @Override
    protected void init() {
        shouldShowBack(false);
        title("温馨提示");
        setOnClickListener(R.id.iv_google, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager is looked up by its registration key and cast to LoginManager; the
                // Facebook handler does the same with "fbLoginManager".
                LoginManager loginManager = (LoginManager) Q1Sdk.sharedInstance().getManager("googleLoginManager");
                loginManager.signIn(new LoginCallback() {
                    @Override
                    public void onSucceed(LoginParams params) {
                        // Google bindings pass type "2" with the Google client id, while the
                        // Facebook path below passes "1" with the Facebook app id.
                        binding(MetaUtils.googleClientId(), params.token, params.userId, "2");
                    }

                    @Override
                    public void onFailed(int state, String msg) {
                        // ignore
                    }
                });
            }
        });
        setOnClickListener(R.id.iv_facebook, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager loginManager = (LoginManager) Q1Sdk.sharedInstance().getManager("fbLoginManager");
                loginManager.signIn(new LoginCallback() {
                    @Override
                    public void onSucceed(LoginParams params) {
                        binding(Q1Utils.facebookAppId(), params.token, params.userId, "1");
                    }

                    @Override
                    public void onFailed(int state, String msg) {
                    }
                });
            }
        });
    }

    /**
     * Forwards all four values both to the request and to the callback, along with the source
     * reported by BaseDialog's getSource.
     */
    private void binding(String appId, String token, String userId, String type) {
        HttpHelper.binding(appId, token, userId, type, false, new DefaultBindingCallbackImpl(appId,token,userId,type), getSource());
    }

}
