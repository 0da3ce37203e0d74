/*
 * Converts a response body before the callback receives it.
 */
package com.q1.common.net.httpconnection.parser;

import com.q1.common.net.callback.ResponseCallback;

public interface IHttpParser {

    /**
     * Turns a response body into the object the callback takes.
     */
    <T> Object parse(String body, ResponseCallback<T> callback);
}
