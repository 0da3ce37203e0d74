/*
 * Converts objects to and from JSON through one shared Gson instance, which is safe to reuse
 * across threads.
 */
package com.q1.common.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> cls) {
        return sGson.fromJson(json, cls);
    }
}
