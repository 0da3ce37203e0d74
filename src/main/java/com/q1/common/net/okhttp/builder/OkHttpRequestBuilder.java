/*
 * Collects the url, the params and a progress tag for one request, and build turns them into a
 * RequestCall that holds the finished OkHttp Request. Subclasses decide only the method and body
 * through buildRequest, which they build from the shared formBody or jsonBody helpers. The
 * self-typed generic lets chained setters return the subclass.
 */
package com.q1.common.net.okhttp.builder;

import com.google.gson.Gson;
import com.q1.common.net.okhttp.request.OkRequestTag;
import com.q1.common.net.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Common part of the request builders; each call returns the builder's own type.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    /**
     * The media type that jsonBody sends with UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected String url;
    protected Map<String, Object> params;
    protected OkRequestTag tag;

    /**
     * The unchecked cast holds because each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, Object> params) {
        this.params = params;
        return (T) this;
    }

    /**
     * Progress listeners for this request.
     */
    @SuppressWarnings("unchecked")
    public T tag(OkRequestTag tag) {
        this.tag = tag;
        return (T) this;
    }

    /**
     * The tag is attached to the Request so interceptors can read the listeners from it. A null
     * tag means no listeners.
     */
    public RequestCall build() {
        return new RequestCall(buildRequest(new Request.Builder().url(url).tag(tag)));
    }

    protected abstract Request buildRequest(Request.Builder builder);

    /**
     * Null params produce an empty form, and each value is sent as its String.valueOf text.
     */
    protected RequestBody formBody() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return form.build();
    }

    /**
     * The whole params map becomes one JSON object; null params become the JSON text null.
     */
    protected RequestBody jsonBody(Gson gson) {
        return RequestBody.create(JSON, gson.toJson(params));
    }
}
