/* Stand-in for the HappyHour channel SDK (com.happyhour.mobilesdk): signs in a local account derived from the app,
 * reports to the listener given to hhInitSDK, answers a payment unpaid (-61, cancelled) unless a test sets it paid,
 * and keeps every role event given to twSubmitExtendData for a test to read. */
package com.happyhour.mobilesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.happyhour.mobilesdk.haiwai.HhCallBack;
import com.happyhour.mobilesdk.net.model.HhPayParams;
import com.happyhour.mobilesdk.net.model.HhUserData;
import com.happyhour.mobilesdk.net.status.TwUserInfo;

import java.util.ArrayList;
import java.util.List;

public class API {

    public static final int PAY_SUCCESS = -63;
    public static final int PAY_FAIL = -62;
    public static final int PAY_CANCEL = -61;

    private static final String TAG = "HhAPI";
    private static API sInstance = new API();
    private static boolean sNextLoginFails;
    private static boolean sNextPayPaid;
    private static HhPayParams sLastPayParams;
    private static final List<HhUserData> sSubmitted = new ArrayList<>();

    public boolean isAPPinit = false;
    private HhCallBack.HhCallBackListener mListener;
    private TwUserInfo mUser;

    public static API getInstance() {
        return sInstance;
    }

    // ---- test hooks ----

    /** The next sign-in answers onLoginResult(null). Used once. */
    public static void setNextLoginFails(boolean fails) {
        sNextLoginFails = fails;
    }

    /** The next twPay answers -63 (paid) instead of -61 (cancelled). Used once. */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    public static List<HhUserData> getSubmittedData() {
        return new ArrayList<>(sSubmitted);
    }

    public static HhPayParams getLastPayParams() {
        return sLastPayParams;
    }

    /** The user binds the signed-in account in the SDK's own user center (showUserCenter). */
    public static void bindInUserCenter() {
        API api = sInstance;
        if (api.mListener != null && api.mUser != null) {
            api.mListener.onAccountUpgrade(new TwUserInfo(api.mUser.getUid(), api.mUser.getToken(), "1"));
            api.mListener.onBindResult("1");
        }
    }

    /** Forgets init, listener, account, hooks and recorded data. */
    public static void reset() {
        sInstance = new API();
        sNextLoginFails = false;
        sNextPayPaid = false;
        sLastPayParams = null;
        sSubmitted.clear();
    }

    // ---- SDK ----

    public void hhInitFacebook(Activity activity) {
    }

    public void hhInitSDK(Activity activity, HhCallBack.HhCallBackListener listener) {
        mListener = listener;
        isAPPinit = true;
        if (listener != null) {
            listener.onInitResult(true);
        }
    }

    public void openRealNameFloatView(boolean open) {
    }

    public void gameLogin(Activity activity) {
        signIn(activity);
    }

    public void chooselogin(Activity activity, boolean first) {
        signIn(activity);
    }

    /** The account page lets the user switch account. */
    public void launchAccountPage(Activity activity) {
        if (mListener != null) {
            mListener.onSwitchAccount();
        }
    }

    public void twLogout(Activity activity) {
        if (mListener != null) {
            mListener.onLogoutResult();
        }
    }

    public void twPay(Activity activity, HhPayParams params) {
        sLastPayParams = params;
        boolean paid = sNextPayPaid;
        sNextPayPaid = false;
        if (mListener != null) {
            mListener.onPayResult(paid ? PAY_SUCCESS : PAY_CANCEL);
        }
    }

    public void twSubmitExtendData(HhUserData data) {
        Log.d(TAG, "twSubmitExtendData " + data.getEvent_name());
        sSubmitted.add(data);
    }

    public void sharelink(Activity activity, String title, String desc, String url) {
        Log.d(TAG, "sharelink " + url + " " + title);
    }

    public void showUserCenter(Activity activity) {
    }

    public void showCustomerService(Activity activity) {
    }

    public void twOnResume(Activity activity) {
    }

    public void twOnPause(Activity activity) {
    }

    public void twOnDestroy(Activity activity) {
    }

    public void twOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn(Activity activity) {
        boolean fails = sNextLoginFails;
        sNextLoginFails = false;
        if (mListener == null) {
            return;
        }
        if (fails) {
            mListener.onLoginResult(null);
            return;
        }
        String app = activity != null ? activity.getPackageName() : "";
        String uid = "hh" + (app.hashCode() & 0x7fffffff);
        mUser = new TwUserInfo(uid, "hhtoken-" + uid, "0");
        mListener.onLoginResult(mUser);
    }
}
