/*
 * Callback reporting success with data and a string code, or failure.
 */
package com.q1.sdk.abroad.callback;

public interface InnerCallback<T>{
    void onSuccess(T data, String code);

    void onFailure(int code, String msg);
}
