/*
 * Sends the params as a JSON POST body, with a new Gson for each build.
 */
package com.q1.common.net.okhttp.builder;

import com.google.gson.Gson;

import okhttp3.Request;

public class PostJsonBuilder extends OkHttpRequestBuilder<PostJsonBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(jsonBody(new Gson())).build();
    }
}
