/*
 * Keeps one BillingClient connected and tells a single registered listener about setup results,
 * retries and disconnects. startConnect stores the client and begins setup. The two
 * BillingClientStateListener callbacks report to the listener, and on failure or loss they call
 * retryConnect. retryConnect posts a reconnect on the main-thread handler and doubles the delay
 * for next time.
 */
package com.q1.sdk.abroad.pay.google;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.q1.sdk.abroad.util.LogUtils;

/**
 * Connects a BillingClient to the Google Play billing service. A failed setup or a lost connection is retried after
 * 1 s, 2 s, 4 s ... up to 15 minutes; a successful setup resets the delay. One listener at a time hears the events.
 */
public class GoogleServiceConnect implements BillingClientStateListener {

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1_000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    /**
     * Static and bound to the main looper, so every delayed reconnect runs on the main thread, and
     * all instances share this handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The wait before the next retry; it doubles each time a retry is scheduled and is reset only
     * by a successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private BillingClient billingClient;
    private IServiceConnectedListener listener;

    public boolean isConnected() {
        return billingClient != null && billingClient.isReady();
    }

    public void resetReconnectTime() {
        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    }

    public void registerBillingServiceConnectListener(IServiceConnectedListener listener) {
        this.listener = listener;
    }

    public void unregisterBillingServiceConnectListener() {
        listener = null;
    }

    public void startConnect(BillingClient client) {
        billingClient = client;
        LogUtils.d("支付流程", "开始连接 Google 支付服务");
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        // Read once, so this call uses the listener registered at entry even if it is unregistered
        // while the call runs.
        IServiceConnectedListener currentListener = listener;
        if (code == BillingClient.BillingResponseCode.OK) {
            LogUtils.d("支付流程", "连接 Google 支付服务成功");
            resetReconnectTime();
            if (currentListener != null) {
                currentListener.connectSuc(code);
            }
        } else {
            LogUtils.w("支付流程", "连接 Google 支付服务失败, code = " + code + ", msg = " + billingResult.getDebugMessage());
            if (currentListener != null) {
                currentListener.connectFailed(code, billingResult.getDebugMessage());
            }
            retryConnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogUtils.w("支付流程", "Google 支付服务断开连接");
        if (listener != null) {
            listener.disconnected();
        }
        retryConnect();
    }

    private void retryConnect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Several failures or disconnects can each post a retry; this check stops a late
                // one from restarting a client that is already ready.
                if (isConnected()) {
                    return;
                }
                if (listener != null) {
                    listener.retryConnect();
                }
                billingClient.startConnection(GoogleServiceConnect.this);
            }
        }, reconnectMilliseconds);
        // Starting from 1 s, successive retries wait 1, 2, 4 ... 512 s; the next doubling, 1024 s,
        // exceeds 900 s, so the eleventh retry and all later ones wait 15 minutes.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
}
