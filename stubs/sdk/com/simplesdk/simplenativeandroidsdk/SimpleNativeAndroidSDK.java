/* Stand-in for the simplesdk channel SDK (com.simplesdk): signs in one local game account derived from the app, links
 * it to each way of sign-in used, and answers a payment unpaid (billing code 1, cancelled) unless a test sets it paid.
 * The payment result goes to the GoogleListenerCallback set after startPaymentWithEnvId, as the callers set it. */
package com.simplesdk.simplenativeandroidsdk;

import android.app.Activity;

import com.simplesdk.base.SimpleCallback;
import com.simplesdk.base.userpayment.GoogleListenerCallback;
import com.simplesdk.base.userpayment.LOGIN_TYPE;
import com.simplesdk.base.userpayment.LoginResult;
import com.simplesdk.base.userpayment.PlatformAccountInfo;
import com.simplesdk.base.userpayment.SDKCallback;
import com.simplesdk.base.userpayment.StartPaymentResult;
import com.simplesdk.base.userpayment.State;
import com.simplesdk.base.userpayment.UserInfoResult;
import com.simplesdk.base.userpayment.UserPaymentInterface;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SimpleNativeAndroidSDK {

    private static final UserPayment sUserPayment = new UserPayment();
    private static String sApp = "";
    private static State sNextLoginFailure;
    private static State sNextUserInfoFailure;
    private static boolean sNextPayPaid;

    public static UserPaymentInterface getUserPaymentInterface() {
        return sUserPayment;
    }

    public static void sdkInit(Activity activity, SimpleCallback callback) {
        if (activity == null) {
            callback.callback(false, "activity is null");
            return;
        }
        sApp = activity.getPackageName();
        callback.callback(true, "init " + sApp);
    }

    // ---- test hooks ----

    /** The next loginWithTypeAsync answers fail(new State(code, msg)) (e.g. a cancel). Used once. */
    public static void setNextLoginFails(int code, String msg) {
        sNextLoginFailure = new State(code, msg);
    }

    /** The next getUserInfoAsync answers fail(new State(code, msg)). Used once. */
    public static void setNextUserInfoFails(int code, String msg) {
        sNextUserInfoFailure = new State(code, msg);
    }

    /** The next payment answers billing code 0 (paid) instead of 1 (cancelled). Used once. */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    private static class UserPayment implements UserPaymentInterface {

        private final Set<LOGIN_TYPE> linked = EnumSet.noneOf(LOGIN_TYPE.class);
        private boolean signedIn;
        private GoogleListenerCallback listener;
        private Integer pendingCode;

        private long accountId() {
            return sApp.hashCode() & 0x7fffffffL;
        }

        @Override
        public void loginWithTypeAsync(LOGIN_TYPE type, SDKCallback<LoginResult> callback) {
            State failure = sNextLoginFailure;
            sNextLoginFailure = null;
            if (failure != null) {
                callback.fail(failure);
                return;
            }
            signedIn = true;
            linked.add(type);
            long id = accountId();
            callback.success(new LoginResult("sn-" + id + "-" + type.name().toLowerCase(), id));
        }

        @Override
        public void getUserInfoAsync(SDKCallback<UserInfoResult> callback) {
            State failure = sNextUserInfoFailure;
            sNextUserInfoFailure = null;
            if (failure != null) {
                callback.fail(failure);
                return;
            }
            if (!signedIn) {
                callback.fail(new State(-1, "not signed in"));
                return;
            }
            List<PlatformAccountInfo> infos = new ArrayList<>();
            for (LOGIN_TYPE type : LOGIN_TYPE.values()) {
                infos.add(new PlatformAccountInfo(type.name(), linked.contains(type)));
            }
            callback.success(new UserInfoResult(infos));
        }

        @Override
        public void logout() {
            signedIn = false;
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void startPaymentWithEnvId(String productId, String orderId, String envId,
                                          SDKCallback<StartPaymentResult> callback) {
            pendingCode = sNextPayPaid ? 0 : 1;
            sNextPayPaid = false;
            callback.success(new StartPaymentResult());
        }

        @Override
        public void setGoogleListenerCallback(GoogleListenerCallback callback) {
            listener = callback;
            if (pendingCode != null && listener != null) {
                int code = pendingCode;
                pendingCode = null;
                listener.callbackCode(code);
            }
        }
    }
}
