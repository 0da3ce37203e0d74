/*
 * Developer dialog that reads three debug settings from shared preferences, lists each as on or
 * off in a numbered text, and offers a button that kills the app's process.
 */
package com.q1.sdk.abroad.ui.devconfig;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.base.BaseDialog;
import com.q1.sdk.abroad.util.SpUtils;

public class ConfigTipDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_config_tip;
    }

    @Override
    protected void init() {
        shouldShowBack(false);
        shouldShowClose(true);
        title("测试工具");
        StringBuilder sb = new StringBuilder();
        // A missing key reads as the empty default, so the checkid line then reports it as off;
        // otherwise the stored value is shown.
        if (TextUtils.isEmpty(SpUtils.getString("q1_checkid",""))) {
            sb.append("1、checkid已关闭");
        } else {
            sb.append("1、checkid已开启：" + SpUtils.getString("q1_checkid",""));
        }
        if (SpUtils.getBoolean("q1_debug", false)) {
            sb.append("\n2、内测工具已开启");
        }else {
            sb.append("\n2、内测工具已关闭");
        }
        if (SpUtils.getBoolean("q1_thinking_debug", false)) {
            sb.append("\n3、数数debug模式已开启");
        }else {
            sb.append("\n3、数数debug模式已关闭");
        }
        setText(R.id.tv_hint, sb.toString());

        setOnClickListener(R.id.btn_restart, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Killing its own pid ends the app at once, with no further lifecycle callbacks.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    protected void close() {
        dismiss();
    }
}
