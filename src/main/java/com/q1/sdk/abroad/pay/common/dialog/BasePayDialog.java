/*
 * Base for payment tip dialogs. It shows a title, a hint chosen by pay type and two buttons, and
 * leaves what the buttons do to subclasses through IPayDialog. init hides the back and close
 * controls, so the cancel and next buttons are the dialog's own controls.
 */
package com.q1.sdk.abroad.pay.common.dialog;

import android.view.View;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.base.BaseDialog;
import com.q1.sdk.abroad.util.TextManager;

public abstract class BasePayDialog extends BaseDialog implements IPayDialog {
    /**
     * Set once in the constructor and read only in init to pick the hint text.
     */
    private int payType;

    public BasePayDialog(int payType) {
        this.payType = payType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base_pay;
    }

    @Override
    protected void init() {
        shouldShowBack(false);
        shouldShowClose(false);

        title(TextManager.getTextByResId(R.string.str_tip_title));

        String content;
        // Pay type 4 has its own hint text. Every other value, including unknown ones, gets the
        // default hint.
        switch (payType) {
            // 华为支付
            case 4:
                content = TextManager.getTextByResId(R.string.str_tip_content_huawei);
                break;
            default:
                content = TextManager.getTextByResId(R.string.str_tip_content_google);
                break;
        }

        setText(R.id.tv_hint, content);
        setText(R.id.btn_on_cancel, TextManager.getTextByResId(R.string.str_tip_cancel));
        setText(R.id.btn_on_next, TextManager.getTextByResId(R.string.str_tip_go_login));

        // Cancel forwards to the subclass's onCancel and next to onNext. Neither listener
        // dismisses the dialog here; that only happens through close.
        setOnClickListener(R.id.btn_on_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasePayDialog.this.onCancel();
            }
        });

        setOnClickListener(R.id.btn_on_next, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });
    }

    @Override
    protected void close() {
        this.dismiss();
    }
}
