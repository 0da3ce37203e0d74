/*
 * Non-cancelable dialog that reconnects to Google billing while a five-second countdown runs on
 * its retry button. If the connection listener reports success first, the button becomes a retry
 * that calls PayRetryListener.onRetry; if the countdown ends first, it becomes an update button
 * that opens Google Play services in the Play Store. isConnected, set only by the success
 * callback, is what the button checks to pick between the two. The title's close calls onRefuse,
 * and an optional feedback link from config is shown below.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.interf.PayRetryListener;
import com.q1.sdk.abroad.pay.google.GoogleServiceConnect;
import com.q1.sdk.abroad.pay.google.IServiceConnectedListener;
import com.q1.sdk.abroad.repository.ConfigRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.service.ServiceUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.RequestUtils;
import com.q1.sdk.abroad.util.SpannableUtils;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.abroad.webview.H5WebViewActivity;
import com.q1.sdk.abroad.webview.WebType;
import com.q1.sdk.abroad.widget.LocalLinkMovementMethod;
import com.q1.sdk.abroad.widget.TitleView;

import java.util.HashMap;

public class BillingServiceDialog extends Dialog {

    private TitleView titleTv;
    private TextView contentTv;
    private ProgressBar progressBar;
    private LinearLayout retryLl;
    private TextView retryTv;
    private TextView serviceTv;
    private PayRetryListener listener;
    /**
     * Starts false and turns true only in connectSuc; a success that arrives after the timeout
     * still flips it, and refreshClickable then turns the button back into a retry.
     */
    public boolean isConnected = false;
    /**
     * Cancelled by refreshClickable, so a success before five seconds stops the ticks and onFinish
     * never runs.
     */
    private final CountDownTimer countDownTimer;


    public BillingServiceDialog(Context context, BillingClient client,
            GoogleServiceConnect googleServiceConnect, String extMsg, PayRetryListener listener) {
        super(context);
        setContentView(R.layout.dialog_retry_loading);
        setCancelable(false);
        this.listener = listener;
        // initView must run before initFeedback, which writes to serviceTv, a field only initView
        // assigns.
        initView(extMsg);
        initFeedback();
        countDownTimer = new CountDownTimer(5 * 1000,
                1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.e("millisUntilFinished = "+millisUntilFinished);
                // Integer division truncates, so 3,990 ms remaining shows as 3s.
                retryTv.setText(TextManager.getTextByResId(R.string.google_pay_service_connecting)+"("+millisUntilFinished/1000+"s)");
            }

            @Override
            public void onFinish() {
                // isConnected is still false here, so the button now opens the Play Store instead
                // of retrying.
                refreshClickable(TextManager.getTextByResId(R.string.google_pay_service_update));
                contentTv.setText(TextManager.getTextByResId(R.string.google_pay_service_connect_failed));
            }
        };
        // Started before startConnect, so even a success reported during that call finds a running
        // timer to cancel.
        countDownTimer.start();
        googleServiceConnect.resetReconnectTime();
        googleServiceConnect.registerBillingServiceConnectListener(
                new IServiceConnectedListener() {
                    @Override
                    public void connectSuc(int responseCode) {
                        contentTv.setText(
                                TextManager.getTextByResId(R.string.google_pay_service_connect_success));
                        refreshClickable(TextManager.getTextByResId(R.string.pay_retry));
                        isConnected = true;
                        //断开连接，不在回调处理
                        googleServiceConnect.unregisterBillingServiceConnectListener();
                    }

                    // Failures, retries and disconnects are not handled, so without a success the
                    // dialog leaves its connecting state only when the countdown finishes.
                    @Override
                    public void connectFailed(int responseCode, String errorMsg) {

                    }

                    @Override
                    public void retryConnect() {

                    }

                    @Override
                    public void disconnected() {

                    }
                });

        //开始连接
        googleServiceConnect.startConnect(client);

    }


    /**
     * Reads the paymentPrompt config value and, when present, renders it as clickable HTML in
     * serviceTv; the link movement method is set either way so spans can receive taps.
     */
    private void initFeedback() {
        String payPromptLink = ServiceFactory.obtain(ConfigRepository.class)
                .getExtKeys("paymentPrompt");

        if (!TextUtils.isEmpty(payPromptLink)) {
            CharSequence spanned = SpannableUtils.getClickableHtml(payPromptLink,new SpannableUtils.onClickListener() {
                @Override
                public void onClick(String url) {
                    if (TextUtils.isEmpty(url)
                            || !url.startsWith("http://") && !url.startsWith("https://")) {
                        ReportHelper.track("feedbackFail");
                        return;
                    }

                    ReportHelper.track("feedback");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("gameid", ServiceUtils.appInfo().appid());
                    map.put("userid", ServiceUtils.user().userId());
                    map.put("actorid", ServiceUtils.user().actorId());
                    map.put("actorname", ServiceUtils.user().actorName());
                    map.put("type",3);
                    String params = RequestUtils.wrapperParams(map);
                    // The game id, user and actor details are wrapped by RequestUtils and appended
                    // after a question mark before the page opens on the SDK's activity.
                    String feedBackUrl = url + "?" +params;
                    H5WebViewActivity.launch(Q1Sdk.sharedInstance().getActivity(), feedBackUrl, WebType.FEEDBACK);
                }
            });
            serviceTv.setText(spanned);
            serviceTv.setVisibility(View.VISIBLE);
        }
        serviceTv.setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    /**
     * Shared by the timeout and success paths: stops the countdown, hides the spinner and makes
     * the button clickable with the given label.
     */
    private void refreshClickable(String text) {
        countDownTimer.cancel();
        progressBar.setVisibility(View.GONE);
        retryLl.setClickable(true);
        retryLl.setBackgroundResource(R.drawable.drawable_btn_blue);
        retryTv.setClickable(true);
        retryTv.setText(text);
        retryTv.setTextColor(Color.parseColor("#FFFFFF"));
        retryLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checked at click time, not when the listener is installed, so the latest
                // connection state decides.
                if (isConnected){
                    listener.onRetry();
                }else {
                    //前往更新Google Service
                    Q1Utils.openPlayStore("https://play.google.com/store/apps/details?id=com.google.android.gms");
                }
                // Both branches dismiss the dialog afterwards.
                dismiss();
            }


        });
    }

    private void initView(String extMsg) {
        titleTv = findViewById(R.id.title_view);
        titleTv.setTitle(TextManager.getTextByResId(R.string.pay_exception));
        contentTv = findViewById(R.id.tv_hint);
        contentTv.setText(extMsg);
        progressBar = findViewById(R.id.progress_bar);
        retryTv = findViewById(R.id.tv_retry);
        retryLl = findViewById(R.id.retry_ll);
        serviceTv = findViewById(R.id.tv_service);
        // Stays unclickable while connecting; refreshClickable is what enables it.
        retryLl.setClickable(false);
        titleTv.showBack(false);
        progressBar.setVisibility(View.VISIBLE);
        titleTv.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefuse();
                dismiss();
            }
        });
    }

}
