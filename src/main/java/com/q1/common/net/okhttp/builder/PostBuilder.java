/*
 * Sends the params as a form-encoded POST body.
 */
package com.q1.common.net.okhttp.builder;

import okhttp3.Request;

public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(formBody()).build();
    }
}
