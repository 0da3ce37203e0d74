/*
 * Generic over the response type, as in DefaultRequestCallback<ConfigEntity>, whose onSuccess
 * receives a ConfigEntity.
 */
package com.q1.sdk.abroad.callback;

/**
 * Callback of one HTTP request: onStart, then onSuccess or onError, then onFinish.
 */
public interface RequestCallback<T> {
    void onStart();

    void onSuccess(T data);

    void onError(int code, String msg);

    void onFinish();
}
