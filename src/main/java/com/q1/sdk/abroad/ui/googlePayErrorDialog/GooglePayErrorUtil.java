package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.content.Context;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class GooglePayErrorUtil {

    private static int retryNum;
    private static String orderNo = "";

    public static void showGoogleGuideDialog(Context context, int key, PayParams params, String msg) {
        if (!params.googlePayGuide) return;
        if (key == -3) {
            showRetryDialog(context, key, params, msg);
        } else if (key == -2) {
            showCheckServiceDialog(context, key, msg);
        } else if (key == -1) {
            showRetryDialog(context, key, params, msg);
        } else if (key == 2) {
            showConfirmDialog(context, key, msg);
        } else if (key == 3) {
            showCheckServiceDialog(context, key, msg);
        } else if (key == 4) {
            showConfirmDialog(context, key, msg);
        } else if (key == 5) {
            showAIHelperDialog(context, key, params, msg);
        } else if (key == 6) {
            showRetryDialog(context, key, params, msg);
        } else if (key == 7) {
            showRetryDialog(context, key, params, msg);
        }
    }

    public static void showConfirmDialog(Context context, int key, String msg) {
        new ConfirmDialog(context, key, msg).show();
    }

    public static void showRetryDialog(Context context, int key, PayParams params, String msg) {
        if (params.orderNo.equals(orderNo)) {
            retryNum++;
        } else {
            orderNo = params.orderNo;
            retryNum = 0;
        }
        if (retryNum >= 3) showAIHelperDialog(context, key, params, msg);//重试3次以上，展示智能客服助手
    }

    public static void showCheckServiceDialog(Context context, int key, String msg) {
        new BillingServiceUpdateDialog(context).show();
    }

    public static void showAIHelperDialog(Context context, int key, PayParams params, String msg) {
        String showMsg = (msg.equals(context.getString(R.string.google_pay_timeout))) ?
                context.getString(R.string.str_timeout_contact) : (msg.equals
                (context.getString(R.string.google_pay_service_disconnected))) ? context.getString(R.string.str_playstore_notconnect_contact) :
                (msg.equals(context.getString(R.string.google_pay_inner_error))) ?
                        context.getString(R.string.str_error_contact) : (msg.equals
                        (context.getString(R.string.google_pay_item_already_owned))) ?
                        context.getString(R.string.str_error_contact) : msg;
        AIHelperParams aiHelperParams = new AIHelperParams(Q1Utils.getAppName(), String.valueOf(MetaUtils.pid()),
                params.roleId, params.userId, params.orderNo, key + "", msg);
        new AIHelperDialog(context, key, aiHelperParams, showMsg).show();
    }

}
