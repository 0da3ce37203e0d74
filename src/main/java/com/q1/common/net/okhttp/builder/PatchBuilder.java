package com.q1.common.net.okhttp.builder;

import okhttp3.Request;

public class PatchBuilder extends OkHttpRequestBuilder<PatchBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.patch(formBody()).build();
    }
}
