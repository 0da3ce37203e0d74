/*
 * Shows a payment status message with a single confirm button and reports analytics for both the
 * display and the confirm click.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;

/**
 * 支付提示
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int errorCode, String errorMsg) {
        super(context);
        setContentView(R.layout.google_pay_tip);
        // Tracked in the constructor, so the show event fires when the dialog is built, whether or
        // not show() is called later.
        ReportHelper.track("pay_state_show_dialog", ParamsHelper.createParams(new String[]{"statusCode", "statusMessage"}, new Object[]{errorCode, errorMsg}));
        ((TextView) findViewById(R.id.tv_hint)).setText(errorMsg);
        Button btn = findViewById(R.id.btn_confirm);
        btn.setText(context.getString(R.string.str_confirm));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Reuses the constructor's code and message and adds the button label as the click
                // value.
                ReportHelper.track("pay_state_click_dialog", ParamsHelper.createParams(new String[]{"statusCode", "statusMessage", "click"}, new Object[]{errorCode, errorMsg, "确认"}));
            }
        });
    }

}
