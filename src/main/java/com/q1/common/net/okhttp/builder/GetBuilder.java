/*
 * Builds a GET request with the params appended as query parameters to the url.
 */
package com.q1.common.net.okhttp.builder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        // The url is parsed again here, and the url already set on the base builder is replaced by
        // the one with the query added.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Values are converted with String.valueOf, so a null value is sent as "null".
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
