package com.q1.common.net.okhttp.builder;

import com.google.gson.Gson;

import okhttp3.Request;

public class PatchJsonBuilder extends OkHttpRequestBuilder<PatchJsonBuilder> {

    private Gson gson = new Gson();

    public PatchJsonBuilder setGson(Gson gson) {
        this.gson = gson;
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.patch(jsonBody(gson)).build();
    }
}
