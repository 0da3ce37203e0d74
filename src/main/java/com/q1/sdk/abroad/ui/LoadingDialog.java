/*
 * Builds a transparent, untitled loading dialog from the dialog_loading layout whose tip text can
 * be changed after construction.
 */
package com.q1.sdk.abroad.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.core.Q1Sdk;

public class LoadingDialog extends Dialog {

    private TextView mLoadingTips;

    /**
     * Skips null or empty messages, leaving the layout's existing tip text in place.
     */
    public void setMessage(String msg) {
        if (mLoadingTips != null && !TextUtils.isEmpty(msg)) {
            mLoadingTips.setText(msg);
        }
    }
    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Uses the activity currently held by Q1Sdk as the dialog's context.
     */
    public LoadingDialog(){
        super(Q1Sdk.sharedInstance().getActivity());
        init();
    }

    private void init() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);// 透明
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口无标题
        setContentView(R.layout.dialog_loading);// 设置创建的View为Dialog的View
        setCancelable(true);  // 点击返回键隐藏Dialog和loading的动画
        setCanceledOnTouchOutside(false); // 设置点击外部是否可以取消Dialog
        mLoadingTips = findViewById(R.id.q1_loading);
    }
}
