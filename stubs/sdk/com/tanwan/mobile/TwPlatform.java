/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): signs in a local account derived from the app and the
 * way of sign-in, reports to the listener given to twInitSDK, answers a payment unpaid (-61, cancelled) unless a test
 * sets it paid, and keeps every role event given to twSubmitExtendData for a test to read. */
package com.tanwan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tanwan.mobile.haiwai.TwCallBack;
import com.tanwan.mobile.net.model.TwPayParams;
import com.tanwan.mobile.net.model.TwUserExtraData;
import com.tanwan.mobile.net.status.TwUserInfo;

import java.util.ArrayList;
import java.util.List;

public class TwPlatform {

    public static final int PAY_SUCCESS = -63;
    public static final int PAY_CANCEL = -61;

    private static final String TAG = "TwPlatform";
    private static TwPlatform sInstance = new TwPlatform();
    private static boolean sNextInitFails;
    private static boolean sNextLoginFails;
    private static boolean sNextPayPaid;
    private static TwPayParams sLastPayParams;
    private static final List<TwUserExtraData> sSubmitted = new ArrayList<>();

    public boolean isAPPinit = false;
    private TwCallBack.TwCallBackListener mListener;
    private String mAccountKind;
    private boolean mBound;

    public static TwPlatform getInstance() {
        return sInstance;
    }

    // ---- test hooks ----

    /** The next twInitSDK answers onInitResult(false) and leaves the SDK not initialised. Used once. */
    public static void setNextInitFails(boolean fails) {
        sNextInitFails = fails;
    }

    /** The next sign-in answers onLoginResult(null). Used once. */
    public static void setNextLoginFails(boolean fails) {
        sNextLoginFails = fails;
    }

    /** The next twPay answers -63 (paid) instead of -61 (cancelled). Used once. */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    public static List<TwUserExtraData> getSubmittedData() {
        return new ArrayList<>(sSubmitted);
    }

    public static TwPayParams getLastPayParams() {
        return sLastPayParams;
    }

    /** Forgets init, listener, account, hooks and recorded data. */
    public static void reset() {
        sInstance = new TwPlatform();
        sNextInitFails = false;
        sNextLoginFails = false;
        sNextPayPaid = false;
        sLastPayParams = null;
        sSubmitted.clear();
    }

    // ---- SDK ----

    public void twInitFacebook(Activity activity) {
    }

    public void twInitSDK(Activity activity, TwCallBack.TwCallBackListener listener) {
        mListener = listener;
        isAPPinit = !sNextInitFails;
        sNextInitFails = false;
        if (listener != null) {
            listener.onInitResult(isAPPinit);
        }
    }

    public void gameLogin(Activity activity) {
        signIn(activity, mAccountKind != null ? mAccountKind : "guest");
    }

    public void chooselogin(Activity activity, boolean first) {
        signIn(activity, mAccountKind != null ? mAccountKind : "guest");
    }

    public void switchGoogleAccount(Activity activity) {
        signIn(activity, "google");
    }

    public void switchFacebookAccount(Activity activity) {
        signIn(activity, "facebook");
    }

    public void switchTouristsAccount(Activity activity) {
        signIn(activity, "guest");
    }

    public void switchAccount(Activity activity) {
        if (mListener != null) {
            mListener.onSwitchAccount();
        }
    }

    public void twLogout(Activity activity) {
        mAccountKind = null;
        if (mListener != null) {
            mListener.onLogoutResult();
        }
    }

    public void bindGoogle(Activity activity) {
        bind(activity);
    }

    public void bindFaceBook(Activity activity) {
        bind(activity);
    }

    public void unBind(Activity activity) {
        mBound = false;
        if (mListener != null) {
            mListener.onBindResult("0");
        }
    }

    public void twPay(Activity activity, TwPayParams params) {
        sLastPayParams = params;
        boolean paid = sNextPayPaid;
        sNextPayPaid = false;
        if (mListener == null) {
            return;
        }
        if (paid) {
            mListener.onPayResult(PAY_SUCCESS, "paid " + params.getCpOrderId());
        } else {
            mListener.onPayResult(PAY_CANCEL, "not paid " + params.getCpOrderId());
        }
    }

    public void twSubmitExtendData(TwUserExtraData data) {
        Log.d(TAG, "twSubmitExtendData " + data.getEvent_name());
        sSubmitted.add(data);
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

    private void signIn(Activity activity, String kind) {
        boolean fails = sNextLoginFails;
        sNextLoginFails = false;
        if (mListener == null) {
            return;
        }
        if (fails) {
            mListener.onLoginResult(null);
            return;
        }
        if (!kind.equals(mAccountKind)) {
            mBound = false;
        }
        mAccountKind = kind;
        mListener.onLoginResult(currentUser(activity));
    }

    /** Binding upgrades the signed-in account. */
    private void bind(Activity activity) {
        if (mAccountKind == null || mListener == null) {
            return;
        }
        mBound = true;
        mListener.onAccountUpgrade(currentUser(activity));
        mListener.onBindResult("1");
    }

    private TwUserInfo currentUser(Activity activity) {
        String app = activity != null ? activity.getPackageName() : "";
        String uid = "tw" + ((app + "/" + mAccountKind).hashCode() & 0x7fffffff);
        return new TwUserInfo(uid, "twtoken-" + uid, mBound ? "1" : "0");
    }
}
