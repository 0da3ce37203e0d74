/*
 * Deprecated callback that binds DefaultResponseCallback to Response<Object> and adds no members.
 */
package com.q1.sdk.abroad.http;

import com.q1.sdk.abroad.callback.DefaultResponseCallback;
import com.q1.sdk.abroad.entity.Response;

@Deprecated
public class Q1ResponseCallback<T> extends DefaultResponseCallback<Response<Object>> {
}
