/*
 * Maps a Google Play Billing response code to a guidance dialog, but only when the pay params
 * enable the guide. Some codes get a plain confirm dialog and some a billing-service update
 * dialog. Developer errors go straight to the contact dialog, while retryable codes pass through a
 * retry counter first. The counter and the last order number are static, so they are shared by all
 * calls in the process and keyed to one order at a time.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class GooglePayErrorUtil {

    /**
     * Counts repeat failures of the order in orderNo; it goes back to 0 whenever a different order
     * number arrives.
     */
    private static int retryNum;
    private static String orderNo = "";

    public static void showGoogleGuideDialog(Context context, int responseCode, PayParams params, String msg) {
        // With the guide disabled nothing is shown. Codes not listed below, such as OK, also show
        // nothing.
        if (!params.googlePayGuide) return;
        if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            showRetryDialog(context, responseCode, params, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            showCheckServiceDialog(context, responseCode, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            showRetryDialog(context, responseCode, params, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            showConfirmDialog(context, responseCode, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            showCheckServiceDialog(context, responseCode, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            showConfirmDialog(context, responseCode, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            showAIHelperDialog(context, responseCode, params, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
            showRetryDialog(context, responseCode, params, msg);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            showRetryDialog(context, responseCode, params, msg);
        }
    }

    public static void showConfirmDialog(Context context, int responseCode, String msg) {
        new ConfirmDialog(context, responseCode, msg).show();
    }

    public static void showRetryDialog(Context context, int responseCode, PayParams params, String msg) {
        // params.orderNo must be non-null because equals is called on it. Worked example: calls
        // for the same order give retryNum 0, 1, 2, 3, so the helper appears on the fourth
        // failure.
        if (params.orderNo.equals(orderNo)) {
            retryNum++;
        } else {
            orderNo = params.orderNo;
            retryNum = 0;
        }
        // Below the threshold this method shows nothing at all.
        if (retryNum >= 3) showAIHelperDialog(context, responseCode, params, msg);//重试3次以上，展示智能客服助手
    }

    public static void showCheckServiceDialog(Context context, int responseCode, String msg) {
        new BillingServiceUpdateDialog(context).show();
    }

    public static void showAIHelperDialog(Context context, int responseCode, PayParams params, String msg) {
        // Known error texts are swapped for wording that asks the user to contact support, and any
        // other msg is shown unchanged. msg must be non-null. Inner error and already owned map to
        // the same text.
        String showMsg = (msg.equals(context.getString(R.string.google_pay_timeout))) ?
                context.getString(R.string.str_timeout_contact) : (msg.equals
                (context.getString(R.string.google_pay_service_disconnected))) ? context.getString(R.string.str_playstore_notconnect_contact) :
                (msg.equals(context.getString(R.string.google_pay_inner_error))) ?
                        context.getString(R.string.str_error_contact) : (msg.equals
                        (context.getString(R.string.google_pay_item_already_owned))) ?
                        context.getString(R.string.str_error_contact) : msg;
        // The untouched msg, not showMsg, is what goes into the helper params, along with the
        // response code as a decimal string.
        AIHelperParams aiHelperParams = new AIHelperParams(Q1Utils.getAppName(), String.valueOf(MetaUtils.pid()),
                params.roleId, params.userId, params.orderNo, responseCode + "", msg);
        new AIHelperDialog(context, responseCode, aiHelperParams, showMsg).show();
    }

}
