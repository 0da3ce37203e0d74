/*
 * Looks up the parameterized type that a response callback was declared with, so that a parser
 * subclass can read the result type from it.
 */
package com.q1.common.net.httpconnection.parser;

import com.q1.common.net.callback.ResponseCallback;

import java.lang.reflect.ParameterizedType;

public abstract class HttpParserAbs implements IHttpParser {

    protected <T> ParameterizedType getParameterizedType(ResponseCallback<T> callback) {

        try {
            //ResponseCallback<T> 是否为直接实现类，没有子类的实例对象
            if ("Object".equals(callback.getClass().getSuperclass().getSimpleName())) {
                // 直接实现接口时，取所实现的第一个泛型接口
                return (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
            } else {
                return (ParameterizedType) callback.getClass().getGenericSuperclass();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only when a cast or lookup throws, for example for a raw callback class
        // whose supertype is not parameterized, or for one with no interfaces. Callers must handle
        // null.
        return null;
    }
}
