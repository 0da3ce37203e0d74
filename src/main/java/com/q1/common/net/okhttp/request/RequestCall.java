/*
 * Runs one built Request on the client from OkHttpUtils. Callers either take the raw Call, as
 * BCCommonStrategy does for synchronous posts, or call execute, which enqueues the request and
 * posts every callback step through one main-looper Handler. The parser is optional; without it a
 * success hands over the body text.
 */
package com.q1.common.net.okhttp.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.httpconnection.parser.IHttpParser;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request on the client that OkHttpUtils owns: either its raw Call, or executed with a parser,
 * delivering the callback on the main thread.
 */
public class RequestCall {

    /**
     * All callbacks go through this handler, so they run in posting order on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Request request;
    private Call call;
    private IHttpParser parser;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * The Call is created once and reused. Since an OkHttp Call can run only once, this
     * RequestCall can run only once.
     */
    public synchronized Call call() {
        if (call == null) {
            call = OkHttpUtils.getClient().newCall(request);
        }
        return call;
    }

    public RequestCall setAdapter(IHttpParser parser) {
        this.parser = parser;
        return this;
    }

    /**
     * Only HTTP 200 is a success: its body is parsed and handed to onSuccess. Any other status goes to
     * onFailure with the body text as the message, a request that got no answer with -1.
     */
    public <T> void execute(final ResponseCallback<T> callback) {
        // onStart is posted before enqueue, so it is queued ahead of the result posts and always
        // arrives first.
        sMainHandler.post(callback::onStart);
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An IOException with an empty message is replaced, so onFailure always receives a
                // message.
                final Exception error = TextUtils.isEmpty(e.getMessage()) ? new Exception("request onFailure") : e;
                sMainHandler.post(() -> {
                    callback.onFailure(-1, error);
                    callback.onFinish();
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                ResponseBody body = response.body();
                // The body is read entirely on OkHttp's thread, which keeps network I/O off the
                // main thread.
                final String text = body != null ? body.string() : "";
                Object result = null;
                Exception error = null;
                if (code == 200) {
                    try {
                        // A parser's RuntimeException becomes a failure with code 200. For
                        // example, a body "{bad" parsed by Gson gives onFailure(200, the syntax
                        // error).
                        result = parser != null ? parser.parse(text, callback) : text;
                    } catch (RuntimeException e) {
                        error = e;
                    }
                } else {
                    // For a 404 with body "not found", the result is onFailure(404, Exception("not
                    // found")).
                    error = new Exception(text);
                }
                // Final copies let the posted lambda capture the outcome.
                final Object parsed = result;
                final Exception failure = error;
                sMainHandler.post(() -> {
                    if (failure == null) {
                        // The cast is unchecked, so a parser result of the wrong type shows up
                        // only inside onSuccess.
                        callback.onSuccess((T) parsed);
                    } else {
                        callback.onFailure(code, failure);
                    }
                    // onFinish follows on every path, after onSuccess or onFailure.
                    callback.onFinish();
                });
            }
        });
    }
}
