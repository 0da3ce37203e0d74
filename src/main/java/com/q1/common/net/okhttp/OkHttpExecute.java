/*
 * Sends one asynchronous HTTP request through the OkHttpUtils request builders and reports the
 * outcome to a ResponseCallback. execute turns the method name into an OkHttp Call through
 * getRequest, signals start, then enqueues the call; the anonymous Callback runs when OkHttp
 * delivers the result. A 200 response body goes to the parser held by HttpHelper, and the parsed
 * object is dispatched as success. Any other status or a transport failure is dispatched as
 * failure, and finish follows in both branches.
 */
package com.q1.common.net.okhttp;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.q1.common.error.ErrorMessage;
import com.q1.common.error.Q1BaseError;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.q1.common.net.HttpHelper;
import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.httpconnection.IExecute;
import com.q1.common.net.httpconnection.helper.CallbackHelper;
import com.q1.common.net.okhttp.builder.GetBuilder;
import com.q1.common.net.okhttp.builder.PatchBuilder;
import com.q1.common.net.okhttp.builder.PostBuilder;
import com.q1.common.net.okhttp.builder.PostJsonBuilder;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

/**
 * @Des 使用okhttputils库来底层做请求
 */
@Deprecated
public class OkHttpExecute implements IExecute {
    public OkHttpExecute() {
    }

    /**
     * @param method   请求方法，支持 get、post、postJson、patch、patchJson
     * @param url
     * @param params
     * @param headers
     * @param callback
     * @param <T>
     */
    @Override
    public <T> void execute(String method, final String url, Map<String, Object> params,
                            Map<String, Object> headers, final ResponseCallback<T> callback) {

        Call request = getRequest(method, url, params, headers);
        // getRequest returns null for any method name it does not match, including null. The throw
        // happens before dispatchStart, so the callback sees neither start nor finish.
        if (null == request) {
            throw new Q1BaseError("call cannot be found, please check method string is null.", ErrorMessage.NET_ERROR);
        }
        CallbackHelper.dispatchStart(callback);
        request.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success; 201 or 204, for example, take the failure
                // branch with the body text as the message.
                if (response.code() == 200) {
                    String responseString = response.body().string();
                    // The parser is looked up when the response arrives, so whichever parser
                    // HttpHelper holds at that moment is used.
                    Object result = HttpHelper.getInstance().getParser().parse(responseString, callback);
                    CallbackHelper.dispatchSuccess(callback, result);
                } else {
                    ResponseBody body = response.body();
                    String s = body != null ? body.string() : "";
                    // The HTTP status is passed as the failure code here, while transport failures
                    // below use -1.
                    CallbackHelper.dispatchFailure(callback, response.code(), new Exception(s));
                }
                CallbackHelper.dispatchFinish(callback);

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception dispatches no failure, but finish is still sent.
                if (null != e) {
                    // An exception with an empty message is replaced by a generic one, so the
                    // callback receives some message text.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        CallbackHelper.dispatchFailure(callback, -1, e);
                    } else {
                        CallbackHelper.dispatchFailure(callback, -1, new Exception("request onFailure"));
                    }
                }
                CallbackHelper.dispatchFinish(callback);
            }
        });
    }

    /**
     * 根据方法获取到不同的call请求
     *
     * @param method
     * @param url
     * @param params
     * @param headers
     * @return
     */
    private Call getRequest(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        Call call = null;
        // Names are matched exactly and case-sensitively: "GET" or "Post" match no branch and lead
        // to null.
        if ("get".equals(method)) {
            call = ((GetBuilder) OkHttpUtils
                    .get()
                    .url(url))
                    .params(params)
                    .headers(headers)
                    .build()
                    .call();
        } else if ("post".equals(method)) {
            call = ((PostBuilder) OkHttpUtils
                    .post()
                    .url(url))
                    .params(params)
                    .headers(headers)
                    .build()
                    .call();
        } else if ("postJson".equals(method)) {
            call = ((PostJsonBuilder) OkHttpUtils.postJson()
                    .url(url))
                    .params(params)
                    .headers(headers)
                    .build()
                    .call();
        } else if ("patch".equals(method)) {
            call = ((PatchBuilder) OkHttpUtils
                    .patch()
                    .url(url))
                    .params(params)
                    .headers(headers)
                    .build()
                    .call();
        } else if ("patchJson".equals(method)) {
            call = OkHttpUtils
                    .patchJson()
                    .url(url)
                    .setGson(new GsonBuilder().disableHtmlEscaping().create())
                    .params(params)
                    .headers(headers)
                    .build()
                    .call();
        }
        return call;
    }


}
