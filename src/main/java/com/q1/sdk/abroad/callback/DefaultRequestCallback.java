/*
 * Base for request callbacks that shows a loading view between onStart and onFinish. It also shows
 * a toast whose text depends on the request command and, on error, on the code. The command must
 * be set with setCmd before onSuccess or onError, because switching on a null enum throws
 * NullPointerException. Subclasses call super to get these toasts.
 */
package com.q1.sdk.abroad.callback;

import android.text.TextUtils;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.http.Router;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.util.ToastUtils;
import com.q1.sdk.abroad.util.ViewManagerUtils;

public abstract class DefaultRequestCallback<T> implements RequestCallback<T> {

    private Router.Cmd mCmd;

    public Router.Cmd getCmd() {
        return mCmd;
    }

    public void setCmd(Router.Cmd cmd) {
        mCmd = cmd;
    }

    @Override
    public void onStart() {
        ViewManagerUtils.showLoading();
    }

    @Override
    public void onFinish() {
        ViewManagerUtils.dismissLoading();
    }

    @Override
    public void onSuccess(T data) {
        String msg = null;
        // Only third-party login, guest login and guest binding have success texts. Other commands
        // leave msg null and show nothing.
        switch (getCmd()) {
            case THIRD_LOGIN:
                msg = TextManager.getTextByStrName("third_login_response_0");
                break;
            case GUEST_LOGIN:
                msg = TextManager.getTextByStrName("login_response_0");
                break;
            case GUEST_BIND:
                msg = TextManager.getTextByStrName("binding_response_0");
                break;
            default:
                break;
        }
        // A lookup that returns an empty string also shows no toast.
        if (msg != null && !msg.isEmpty()) {
            ToastUtils.showTips(msg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        LogUtils.d("onError() called with: code = [" + code + mCmd + "], msg = [" + msg + "]");
        // The incoming msg is replaced in every branch, so the server's message never reaches the
        // toast and appears only in the log above.
        switch (getCmd()) {
            case THIRD_LOGIN:
                // For example, code 1001 gives "third_login_response_1001", while 1009 falls to
                // the generic login failure text here.
                if (code == 1001 || code == 1002) {
                    msg = TextManager.getTextByStrName("third_login_response_" + code);

                } else if (code == -1) {
                    msg = TextManager.getTextByStrName("login_response_minus_1");
                } else if (code == 1502) {
                    msg = TextManager.getTextByStrName("login_response_" + code);
                } else {
                    msg = TextManager.getTextByResId(R.string.login_response_failure);
                }
                break;
            case GUEST_LOGIN:
                // Guest login adds 1009 but not 1001 or 1002.
                if (code == 1009) {
                    msg = TextManager.getTextByStrName("login_response_" + code);
                } else if (code == -1) {
                    msg = TextManager.getTextByStrName("login_response_minus_1");
                } else if (code == 1502) {
                    msg = TextManager.getTextByStrName("login_response_" + code);
                } else {
                    msg = TextManager.getTextByResId(R.string.login_response_failure);
                }
                break;
            case GUEST_BIND:
            case USER_BIND:
                // This is the same code-to-name rule that DefaultBindingCallbackImpl uses for its
                // result message.
                if (code == 1001 || code == 1002 || code == 1007 || code == 1008 || code == 1502) {
                    msg = TextManager.getTextByStrName("binding_response_" + code);
                } else if (code == -1) {
                    msg = TextManager.getTextByStrName("binding_response_minus_1");
                } else {
                    msg = TextManager.getTextByResId(R.string.binding_response_failure);
                }
                break;
            default:
                // Any other command shows no error toast.
                msg = "";
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showTips(msg);
        }

    }
}
