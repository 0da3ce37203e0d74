/*
 * Non-cancelable prompt to update the app: the update button opens the given url, or this
 * package's Play Store page when none is given, trying the Play Store app first, then any viewer,
 * then the SDK's own openUrl. A close icon appears only when isRequireClose is true.
 */
package com.q1.sdk.abroad.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class updateApkDialog extends Dialog{

    private ImageView close_update_apk;
    private String enterUrl;

    @SuppressLint("SetTextI18n")
    public updateApkDialog(Context context, String url, boolean isRequireClose) {
        super(context);
        setContentView(R.layout.dialog_update_apk);
        close_update_apk = findViewById(R.id.close_update_apk);
        enterUrl = url;
        // Null or empty both fall back to the store page built from the package name.
        if (TextUtils.isEmpty(enterUrl)) {
            enterUrl = "https://play.google.com/store/apps/details?id=" + Q1Utils.getPackageName();
        }
        // The back key cannot dismiss; without the close icon the update button is the only
        // control, and it does not dismiss either.
        setCancelable(false);
        if (isRequireClose) {
            close_update_apk.setVisibility(View.VISIBLE);
            close_update_apk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            close_update_apk.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_update_apk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(enterUrl));
                    // Restricting to the Play Store package makes resolveActivity return null when
                    // that app is missing or cannot handle the url.
                    intent.setPackage("com.android.vending");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        // A fresh intent without a package lets any app that handles VIEW for the
                        // url open it.
                        intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(enterUrl));
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            Q1Sdk.sharedInstance().openUrl(enterUrl);
                        }
                    }
                } catch (ActivityNotFoundException exception) {
                    // A failed launch is only logged; the dialog stays as it is.
                    LogUtils.e("更新apk跳转失败:"+exception.getMessage());
                }
            }
        });

    }
}
