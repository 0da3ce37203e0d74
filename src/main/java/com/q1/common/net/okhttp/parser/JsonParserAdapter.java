/*
 * Turns a 200 response body into an object for the callback. Gson is given the type passed to the
 * constructor, or else the first type argument that the callback's class declares, or else Object.
 */
package com.q1.common.net.okhttp.parser;

import com.google.gson.Gson;
import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.httpconnection.parser.HttpParserAbs;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parses a JSON body with Gson into the given type, or, without one, into the callback's type argument.
 */
public class JsonParserAdapter<T> extends HttpParserAbs {

    private final Type type;

    public JsonParserAdapter(Type type) {
        this.type = type;
    }

    @Override
    public <R> Object parse(String body, ResponseCallback<R> callback) {
        // An explicit type always wins over the callback's type.
        Type target = type;
        if (target == null) {
            ParameterizedType parameterizedType = getParameterizedType(callback);
            // When no parameterized type is found, the target is Object, and Gson then returns
            // maps, lists, strings or numbers.
            target = parameterizedType == null ? Object.class : parameterizedType.getActualTypeArguments()[0];
        }
        // For String the body comes back as is, without JSON decoding.
        if (target == String.class) {
            return body;
        }
        return new Gson().fromJson(body, target);
    }
}
