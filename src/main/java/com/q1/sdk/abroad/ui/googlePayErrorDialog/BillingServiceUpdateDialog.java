/*
 * Tells the user Google Play services is out of date; its button opens the Play services listing
 * in the Play Store and dismisses, while cancelling only logs the choice.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TextManager;

public class BillingServiceUpdateDialog extends Dialog {

    public BillingServiceUpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.google_pay_tip);
        ((TextView) findViewById(R.id.tv_hint)).setText(TextManager.getTextByResId(R.string.google_pay_service_lower));
        Button btn = findViewById(R.id.btn_confirm);
        btn.setText(TextManager.getTextByResId(R.string.google_pay_service_update));
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("支付开发者提示","玩家点击了跳转到Google Service更新");
                // 跳转前往Google service
                Q1Utils.openPlayStore("https://play.google.com/store/apps/details?id=com.google.android.gms");
                dismiss();
            }
        });

        // Runs when the user cancels the dialog, such as with the back key; the button's dismiss()
        // does not trigger it, so only a real cancel is logged.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LogUtils.i("支付开发者提示","玩家取消了Google Service更新");
            }
        });
    }

}
