/*
 * Receives the result of one HTTP request in four steps, which RequestCall delivers on the main
 * thread.
 */
package com.q1.common.net.callback;

/**
 * Result of one HTTP request: onStart, then onSuccess or onFailure, then onFinish, on the main thread.
 */
public interface ResponseCallback<T> {

    void onStart();

    void onSuccess(T response);

    /**
     * @param code the HTTP status, or -1 when no answer came; a non-200 body is the exception message
     */
    void onFailure(int code, Throwable e);

    void onFinish();
}
