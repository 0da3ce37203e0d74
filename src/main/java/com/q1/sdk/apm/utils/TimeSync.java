/*
 * Shares one offset between the callback thread that writes it and any thread that reads it
 * through currentTimeMillis. startSync returns at once, and the answer arrives later on OkHttp's
 * callback thread, so early reads use the local clock.
 */
package com.q1.sdk.apm.utils;

import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.Router;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A clock set to the server's time: startSync asks the server once (its answer's "result" is the server time in
 * seconds), and currentTimeMillis is the local clock moved by the difference found (half the round trip counted
 * as the answer's way back); a difference under a second is below what the answer tells and is left out. Until an
 * answer comes, or when it fails, it is the local clock.
 */
public class TimeSync {
    private static final String TAG = "Q1SDK_APM_Time";
    /**
     * volatile so readers see the write made on the callback thread; a failed sync keeps whatever
     * offset was there before.
     */
    private static volatile long offsetMillis = 0;

    public static void startSync() {
        // Abroad the command goes to the app-data host; at home getHost already is the whole time address.
        String url = Q1BaseUtils.isOverSea() ? Router.makeUrl(Router.Cmd.MSyncTime) : Router.getHost(Router.Cmd.MSyncTime);
        // Taken before enqueueing, so the measured round trip includes both queueing and network
        // time.
        final long sentAt = System.currentTimeMillis();
        try {
            OkHttpUtils.get().url(url).build().call().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.w(TAG, "startSync() failed, " + Exceptions.cause(e), false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body() != null ? response.body().string() : "";
                    long receivedAt = System.currentTimeMillis();
                    try {
                        // getLong throws when "result" is missing or not a number; the catch below
                        // then logs the HTTP status code.
                        long serverTime = new JSONObject(body).getLong("result") * 1000;
                        // Example: sent at 10000, received at 10400, server time 15000 ms gives
                        // 15000 + 200 - 10400 = 4800 ms ahead.
                        long offset = serverTime + (receivedAt - sentAt) / 2 - receivedAt;
                        offsetMillis = Math.abs(offset) < 1000 ? 0 : offset;
                        LogUtils.i(TAG, "startSync(), offset: " + offsetMillis + " ms");
                    } catch (Exception e) {
                        LogUtils.w(TAG, "startSync(), code: " + response.code() + ", " + Exceptions.cause(e), false);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // Building the call can throw for a malformed url; the sync is then skipped and the
            // local clock stays in use.
            LogUtils.w(TAG, "startSync(), url: " + url + ", " + Exceptions.cause(e), false);
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }
}
