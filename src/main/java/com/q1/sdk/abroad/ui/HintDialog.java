/*
 * Shows a hint dialog titled "提示" with the message given to the constructor; back and close are
 * hidden and the confirm button dismisses it.
 */
package com.q1.sdk.abroad.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.base.BaseDialog;

public class HintDialog extends BaseDialog {

    private String mHint;

    public HintDialog(String hint) {
        mHint = hint;
    }

    @Override
    protected void init() {
        shouldShowBack(false);
        shouldShowClose(false);
        title("提示");
        ((TextView) findViewById(R.id.tv_hint)).setText(mHint);
        setOnClickListener(R.id.btn_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_hint;
    }

    /**
     * Close is routed to back() from BaseDialog instead of dismissing here.
     */
    @Override
    protected void close() {
        back();
    }
}
