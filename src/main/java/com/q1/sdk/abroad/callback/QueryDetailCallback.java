/*
 * Success carries product details as JSON; failure carries only an int code.
 */
package com.q1.sdk.abroad.callback;

/**
 * The details of one product as JSON, or the store's code when it could not be queried.
 */
public interface QueryDetailCallback {
    void success(String json);

    void failed(int code);
}
