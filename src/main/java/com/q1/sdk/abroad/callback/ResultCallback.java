package com.q1.sdk.abroad.callback;

/**
 * 仅有一个 onResult 方法的回调
 */
public interface ResultCallback<T> {
    /**
     * Has a single outcome, so any success or failure must be carried inside T.
     */
    void onResult(T result);
}
