/*
 * Shows a payment-exception message with a retry button that stays locked and grey during a
 * countdown. The title's close button stays hidden until that countdown ends. Retry dismisses the
 * dialog and calls onRetry. Close dismisses and calls onRefuse, and cancelling by back or outside
 * touch also calls onRefuse, so each path notifies the listener once.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.pay.common.interf.PayRetryListener;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.widget.TitleView;

public class PaymentExceptionDialog extends Dialog {

    private final TitleView titleTv;
    private final TextView hintTv;
    private Button retryButton;
    private String retrytext;
    private TimeCount time;

    public PaymentExceptionDialog(Context context, String hint,
                                  final PayRetryListener listener) {
        super(context);
        setContentView(R.layout.dialog_hint);
        titleTv = findViewById(R.id.title_view);
        hintTv = findViewById(R.id.tv_hint);
        retryButton = findViewById(R.id.btn_confirm);
        retrytext = TextManager.getTextByResId(R.string.pay_retry);
        // Stays grey until TimeCount.onFinish swaps in the blue background.
        retryButton.setBackgroundResource(R.drawable.drawable_btn_unclickable);
        hintTv.setText(hint);
        titleTv.showBack(false);
        titleTv.setTitle(TextManager.getTextByResId(R.string.pay_exception));
        titleTv.showClose(false);
        titleTv.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentExceptionDialog.this.dismiss();
                listener.onRefuse();
            }
        });

        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onRefuse();
            }
        });
        // Shown before the first tick arrives, so the label already carries a countdown.
        retryButton.setText(retrytext + "(3s)");
        // 4000 ms total with 1000 ms ticks. onTick divides by 1000 with truncation, so a tick just
        // under 4000 ms reads 3s and the following ones read lower.
        time = new TimeCount(4000, 1000);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentExceptionDialog.this.dismiss();
                listener.onRetry();
            }
        });
        //开启倒计时
        time.start();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);        //参数依次为总时长,和计时的时间间隔
        }

        /**
         * Unlocks the dialog: the close button appears and the retry button becomes enabled with
         * its plain label and blue background.
         */
        public void onFinish() {
            titleTv.showClose(true);
            retryButton.setEnabled(true);
            retryButton.setText(retrytext);
            retryButton.setBackgroundResource(R.drawable.drawable_btn_blue);
        }

        /**
         * Keeps the button disabled on every tick and rewrites the remaining whole seconds into
         * its label.
         */
        public void onTick(long millisUntilFinished) {
            retryButton.setEnabled(false);
            retryButton.setText(retrytext + "(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
