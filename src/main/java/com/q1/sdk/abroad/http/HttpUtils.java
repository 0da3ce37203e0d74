/*
 * Sends SDK API requests in two response styles: V1 entities, where a body code of 1 means
 * success, and V2 entities, where 0 means success. The asynchronous get/post overloads check
 * connectivity first, showing a tip and returning when offline. They then read the response class
 * from the callback's generic type argument, let the OkHttp wrapper parse the body into it, and
 * turn the wrapper's events into RequestCallback calls. The synchronous post makes up to four
 * attempts on a shared single-thread executor while the caller blocks. The access-token post runs
 * the same retry loop on a background executor and reports on the UI thread.
 */
package com.q1.sdk.abroad.http;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.okhttp.builder.GetBuilder;
import com.q1.common.net.okhttp.builder.PostJsonBuilder;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.BaseRespEntityV2;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * Parameter key that addSdkVersion adds to V1 GET requests; a value the caller already put
     * under it is kept.
     */
    private static final String KEY_SDK_VERSION = "sdk_version";

    /**
     * Shared by every synchronous post(url, params) call, so requests from concurrent callers,
     * with their retries, run one after another rather than in parallel.
     */
    private static Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * The Cmd is stored on the callback before delegating to the V1 overload below.
     */
    public static <T extends BaseRespEntity> void get(Router.Cmd cmd, Map<String, Object> params,
            DefaultRequestCallback<T> callback, CancellationTokenSource cancellationTokenSource) {
        // The address is the Router host chosen for this Cmd followed by the Cmd's path.
        String url = Router.makeUrl(cmd);
        callback.setCmd(cmd);
        get(url, params, callback, cancellationTokenSource);
    }

    /**
     * V1 GET. It adds sdk_version, then, if online, parses the body into the callback's type
     * argument and reports success only for body code 1. When offline it shows a tip and returns
     * without calling onStart, onError or onFinish, so the callback gets no signal at all.
     */
    public static <T extends BaseRespEntity>
    void get(final String url, Map<String, Object> params, final RequestCallback<T> callback,
            CancellationTokenSource cancellationTokenSource) {
        // This runs before the connectivity check, so the caller's map is changed even when no
        // request is sent; a null map is left as it is.
        addSdkVersion(params);
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            return;
        }
        // T is erased at runtime, so the target class has to come from the callback's concrete
        // class, such as an anonymous subclass that fixes T; see getTypeV1.
        final Type tType = getTypeV1(callback);
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<T>(tType))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T response) {
                        // In the V1 contract body code 1 is success. Any other code, such as 0,
                        // goes to onError with that body code and the server message, even though
                        // the HTTP call itself succeeded.
                        if (response.getCode() == 1) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:"
                                    + response.getCode() + " msg:" + response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        // onError runs first, with the transport code and the exception message. A
                        // failure reported with code 200 skips the network check; any other code
                        // asks Q1Sdk to check the network for this URL.
                        callback.onError(code, "HTTP FAIL:" + e.getMessage());
                        if (code != 200) {
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }


    /**
     * get api请求
     *
     * @param url                     地址
     * @param params                  参数
     * @param callback                接口回调
     * @param cancellationTokenSource 任务取消
     * @param <T>                     BaseRespEntityV2
     */
    public static <T extends BaseRespEntityV2>
    void get(final String url, Map<String, Object> params, final DefaultRequestCallback<T> callback,
            CancellationTokenSource cancellationTokenSource) {
        // V2 requests get version=v2 unless the caller already set a version. Unlike V1, no
        // sdk_version is added, and a null map is skipped.
        addApiVersion(params);
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            return;
        }
        final Type tType = getTypeV2(callback);
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<T>(tType))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T response) {
                        // The V2 contract reverses V1: body code 0 is success and any non-zero
                        // code is reported through onError.
                        if (response.getCode() == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:"
                                    + response.getCode() + " msg:" + response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        // Here the network check runs before onError, which is the reverse of the
                        // order in the V1 handlers.
                        if (code != 200) {
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                        //400 时解析后端返回的错误码和msg
                        if (code == 400) {
                            try {
                                T bean = GsonUtils.toBean(e.getMessage(), tType);
                                callback.onError(bean.getCode(),
                                        "HTTP SUCCESS BUT ERROR HttpCode:" + code + " msg:" + bean.getMessage());
                            } catch (Exception exception) {
                                // Any exception while parsing or reading the bean falls back to
                                // reporting the plain transport code with the raw message.
                                exception.printStackTrace();
                                callback.onError(code, "HTTP FAIL:" + e.getMessage());
                            }
                        } else {
                            callback.onError(code, "HTTP FAIL:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

    }

    /**
     * 同步提交 POST 请求，失败时最多重试3次
     *
     * @param cmd SDK Cmd
     * @return 请求结果
     */
    public static HttpResp post(Router.Cmd cmd, Map<String, Object> params) {
        String url = Router.makeUrl(cmd);
        return post(url, params);
    }

    /**
     * 同步提交 POST 请求，失败时最多重试3次
     *
     * @param url 提交地址
     * @return 请求结果
     */
    public static HttpResp post(final String url, final Map<String, Object> params) {
        // The start time is taken on the caller's thread, so the logged duration also covers time
        // spent queued behind other sExecutor tasks, plus all retries.
        final long start = System.currentTimeMillis();
        Task<HttpResp> task = Task.<HttpResp>call(new Callable<HttpResp>() {
            @Override
            public HttpResp call() {
                HttpResp resp = HttpExecutor.doPost(url, params);
                // Up to three retries follow the first attempt, so at worst doPost runs four
                // times. The loop stops at the first 200 and retries every other status, 400
                // included. Example: statuses 500, 500, 200 mean three calls, with requestCount
                // ending at 1.
                int requestCount = 3;
                while (resp.getResponseCode() != 200 && requestCount > 0) {
                    requestCount--;
                    resp = HttpExecutor.doPost(url, params);
                }
                // Only the final response is logged; earlier attempts leave no trace here.
                LogUtils.logReportResp(start, resp);
                return resp;
            }
        }, sExecutor);
        // The caller's thread waits for the task, so the result is the answer and not null.
        try {
            // The calling thread blocks for up to four round trips; on the Android main thread
            // that freezes the UI.
            task.waitForCompletion();
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed, and the method then goes on to
            // read the task result.
            Thread.currentThread().interrupt();
        }
        return task.getResult();
    }

    /**
     * post api请求
     *
     * @param cmd                     api地址
     * @param params                  参数
     * @param callback                回调
     * @param cancellationTokenSource 任务控制
     * @param <T>                     返回实体
     */
    public static <T extends BaseRespEntity>
    void post(Router.Cmd cmd, Map<String, Object> params, final RequestCallback<T> callback,
            CancellationTokenSource cancellationTokenSource) {
        // Unlike the V1 get, this POST adds no sdk_version parameter; params go through the
        // postJson builder.
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            return;
        }
        final String url = Router.makeUrl(cmd);
        final Type tType = getTypeV1(callback);
        OkHttpUtils
                .postJson()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<T>(tType))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T response) {
                        // The same rule as the V1 get applies: only body code 1 reaches onSuccess.
                        if (response.getCode() == 1) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:"
                                    + response.getCode() + " msg:" + response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        callback.onError(code, "HTTP FAIL:" + e.getMessage());
                        if (code != 200) {
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * post api请求
     *
     * @param url                     api地址
     * @param params                  参数
     * @param callback                回调
     * @param cancellationTokenSource 任务控制
     * @param <T>                     返回实体
     */
    public static <T extends BaseRespEntityV2>
    void post(final String url, Map<String, Object> params, final RequestCallback<T> callback,
            CancellationTokenSource cancellationTokenSource) {
        // No version parameter is added here, unlike the V2 get. The callback may be any
        // RequestCallback, so getTypeV2 reads either the generic superclass or the first
        // interface.
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            return;
        }
        final Type tType = getTypeV2(callback);
        OkHttpUtils
                .postJson()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<T>(tType))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T response) {
                        if (response.getCode() == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:"
                                    + response.getCode() + " msg:" + response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        if (code != 200) {
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                        //400 时解析后端返回的错误码和msg
                        if (code == 400) {
                            try {
                                T bean = GsonUtils.toBean(e.getMessage(), tType);
                                callback.onError(bean.getCode(),
                                        "HTTP SUCCESS BUT ERROR HttpCode:" + code + " msg:" + bean.getMessage());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                callback.onError(code, "HTTP FAIL:" + e.getMessage());
                            }
                        } else {
                            callback.onError(code, "HTTP FAIL:" + e.getMessage());
                        }

                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });

    }

    /**
     * For a DefaultRequestCallback, T is read from the class's generic superclass, so the class
     * must extend DefaultRequestCallback directly with a concrete argument. Any other callback
     * must list RequestCallback<T> as its first implemented interface. If the declaration there
     * has no type argument, the ParameterizedType cast throws ClassCastException.
     */
    private static <T extends BaseRespEntity> Type getTypeV1(RequestCallback<T> callback) {
        ParameterizedType pType = callback instanceof DefaultRequestCallback ?
                (ParameterizedType) callback.getClass().getGenericSuperclass() :
                (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        return pType.getActualTypeArguments()[0];
    }

    /**
     * This is the same lookup as getTypeV1; only the generic bound differs, here restricted to V2
     * entities.
     */
    private static <T extends BaseRespEntityV2> Type getTypeV2(RequestCallback<T> callback) {
        ParameterizedType pType = callback instanceof DefaultRequestCallback ?
                (ParameterizedType) callback.getClass().getGenericSuperclass() :
                (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        return pType.getActualTypeArguments()[0];
    }

    private static void addSdkVersion(Map<String, Object> params) {
        // The key is filled only when absent, so a value supplied by the caller wins over the
        // fixed literal.
        if (params != null && !params.containsKey(KEY_SDK_VERSION)) {
            params.put(KEY_SDK_VERSION, "2.14.0.2309-beta");
        }

    }

    /**
     * 添加接口版本参数
     *
     * @param params
     */
    private static void addApiVersion(Map<String, Object> params) {
        if (params == null) return;
        if (!params.containsKey("version")) {
            params.put("version", "v2");
        }
    }


    /**
     * V2 POST that runs its own retry loop through HttpExecutor rather than the OkHttp wrapper,
     * then parses the body and reports on the UI thread. onStart is never called. When offline it
     * only shows a tip and cancels the token source, without calling any callback method.
     */
    public static <T extends BaseRespEntityV2> void post(String url, Map<String, Object> params,
            final RequestCallback<T> callback,
            CancellationTokenSource cancellationTokenSource, String accessToken) {
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            // The token source is dereferenced only on this offline path, so a null source throws
            // NullPointerException here.
            cancellationTokenSource.cancel();
            return;
        }
        final long start = System.currentTimeMillis();
        Task.call(new Callable<HttpResp>() {
                      @Override
                      public HttpResp call() {
                          HttpResp resp = HttpExecutor.doPost(url, params);
                          int requestCount = 3;
                          while (resp.getResponseCode() != 200 && requestCount > 0) {
                              requestCount--;
                              resp = HttpExecutor.doPost(url, params);
                          }

                          // requestCount is the number of retries left, not used. 3 means the
                          // first attempt returned 200; 0 means all four attempts ran, and the
                          // last one may still have succeeded.
                          LogUtils.logHttpResp(requestCount, resp, start);
                          return resp;
                      }
                  },
                Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<HttpResp, Void>() {
            @Override
            public Void then(Task<HttpResp> task) {
                HttpResp resp = task.getResult();
                // Bodies with status 200 and 400 are both parsed as V2 entities, so a JSON error
                // body on 400 reports the server's code. Any other status reports the HTTP code
                // and the raw body; for example, 503 gives onError(503, "HTTP FAIL:" + body).
                if (resp.getResponseCode() != 200 && resp.getResponseCode() != 400) {
                    callback.onError(resp.getResponseCode(), "HTTP FAIL:" + resp.getBody());
                } else {
                    // Hack 客户端来获取对应类型，在需要重写该请求时需要注意类型问题
                    Type pType = callback instanceof DefaultRequestCallback ?
                            ((ParameterizedType) callback.getClass().getGenericSuperclass())
                                    .getActualTypeArguments()[0] :
                            ((ParameterizedType) callback.getClass().getGenericInterfaces()[0])
                                    .getActualTypeArguments()[0];
                    try {
                        // The type comes from the same inline lookup as getTypeV2. A body that
                        // does not parse into that type lands in the catch and is reported with
                        // the HTTP status.
                        T result = GsonUtils.toBean(resp.getBody(), pType);
                        if (result.getCode() == 0) {
                            callback.onSuccess(result);
                        } else {
                            // The code passed on is the body's code, while the message carries the
                            // HTTP status; for example, status 200 with body code 5 gives
                            // onError(5, "...HttpCode:200 msg:...").
                            callback.onError(result.getCode(),
                                    "HTTP SUCCESS BUT ERROR HttpCode:" +
                                            resp.getResponseCode()
                                            + " msg:" + result.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(resp.getResponseCode(), "HTTP FAIL:" + resp.getBody());
                    }
                }
                // onFinish follows the onSuccess or onError call of every branch above.
                callback.onFinish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
