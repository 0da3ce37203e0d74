/* Stand-in for the ShenHun channel SDK (com.android.game.sdk): signs in one local account made for this process and
 * answers a payment cancelled (unpaid) unless a test sets it paid. The login result goes to the GameLoginListener set
 * after startLogin, as the callers set it; the pay result to the GamePayListener set before startPay. */
package com.android.game.sdk;

import com.android.game.sdk.entity.PayEntity;
import com.android.game.sdk.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GameSdk {

    private static final String sLocalUid = "sh" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private static GameLoginListener sLoginListener;
    private static GamePayListener sPayListener;
    private static boolean sLoginPending;
    private static JSONObject sNextLoginFailure;
    private static boolean sNextPayPaid;
    private static boolean sSignedIn;

    // ---- test hooks ----

    /** The next startLogin answers onLoginFail({"code":code,"msg":msg}). Used once. */
    public static void setNextLoginFails(int code, String msg) {
        try {
            sNextLoginFailure = new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next startPay answers onSuccess instead of onCancel. Used once. */
    public static void setNextPayPaid(boolean paid) {
        sNextPayPaid = paid;
    }

    // ---- SDK ----

    public static void startLogin() {
        sLoginPending = true;
    }

    public static void setGameLoginListener(GameLoginListener listener) {
        sLoginListener = listener;
        if (!sLoginPending || listener == null) {
            return;
        }
        sLoginPending = false;
        JSONObject failure = sNextLoginFailure;
        sNextLoginFailure = null;
        if (failure != null) {
            listener.onLoginFail(failure);
            return;
        }
        sSignedIn = true;
        User user = new User();
        user.uid = sLocalUid;
        user.token = "shtoken-" + sLocalUid;
        listener.onLoginSuccess(user);
    }

    public static void logout() {
        if (sSignedIn && sLoginListener != null) {
            sLoginListener.onLogout(0);
        }
        sSignedIn = false;
    }

    public static void setGamePayListener(GamePayListener listener) {
        sPayListener = listener;
    }

    public static void startPay(PayEntity payEntity) {
        boolean paid = sNextPayPaid;
        sNextPayPaid = false;
        if (sPayListener == null) {
            return;
        }
        if (paid) {
            sPayListener.onSuccess(payEntity.orderNum, payEntity.goodsId, payEntity.amount);
        } else {
            sPayListener.onCancel(payEntity.orderNum);
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
