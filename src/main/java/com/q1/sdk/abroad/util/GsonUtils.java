/*
 * Wraps one shared Gson instance for converting JSON in both directions, plus a serialiser that
 * includes null fields.
 */
package com.q1.sdk.abroad.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtils {

    private static Gson sGson;

    static {
        sGson = new Gson();
    }

    public static <T> T toBean(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T toBean(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    //用于把一些默认值为null的字段也传入的情况
    public static String toJsonContainNull(Object object){
       // Builds a separate Gson with serializeNulls on each call, so null fields appear as JSON
       // null while the shared instance keeps leaving them out.
       return new GsonBuilder().serializeNulls().create().toJson(object);
    }
}
