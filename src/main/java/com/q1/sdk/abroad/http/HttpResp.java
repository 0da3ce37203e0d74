/*
 * Immutable record of one call, filled in a single constructor call. params is the caller's map
 * itself, not a copy, so later changes to that map show here. A status of -10 or -1 means no HTTP
 * status came back, so the body is then not a server reply.
 */
package com.q1.sdk.abroad.http;

import java.util.Map;

/**
 * What a blocking HttpExecutor call got: the status (or -10/-1 on an exception), the body, the params sent,
 * the URL asked for and the URL really called (with the query of a GET), and the method.
 */
public class HttpResp {

    private final int responseCode;
    private final String body;
    private final Map<String, Object> params;
    private final String url;
    private final String realUrl;
    private final String method;

    public HttpResp(int responseCode, String body, Map<String, Object> params, String url, String realUrl,
            String method) {
        this.responseCode = responseCode;
        this.body = body;
        this.params = params;
        this.url = url;
        this.realUrl = realUrl;
        this.method = method;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public String getMethod() {
        return method;
    }
}
