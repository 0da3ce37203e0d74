/*
 * Each call to get, post or postJson returns a fresh builder, so requests share no builder state;
 * what they do share is the one OkHttpClient, created when the class loads and never replaced,
 * along with its connection pool and timeouts.
 */
package com.q1.common.util;

import com.q1.common.net.okhttp.builder.GetBuilder;
import com.q1.common.net.okhttp.builder.PostBuilder;
import com.q1.common.net.okhttp.builder.PostJsonBuilder;
import com.q1.common.net.okhttp.config.RequestConfig;
import com.q1.common.net.okhttp.interceptor.LoggerInterceptor;
import com.q1.common.net.okhttp.interceptor.ProgressInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry to the HTTP helpers: one builder per method, all sent through the one client owned here.
 */
public class OkHttpUtils {

    /**
     * All three timeouts come from RequestConfig.DEFAULT_MILLISECONDS; interceptors run in the
     * order added, so the logger sees each request before the progress interceptor does.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(RequestConfig.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .readTimeout(RequestConfig.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .writeTimeout(RequestConfig.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .addInterceptor(new LoggerInterceptor("OkHttpUtils"))
            .addInterceptor(new ProgressInterceptor())
            .build();

    public static OkHttpClient getClient() {
        return sClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }
}
