/*
 * There are no setters, so code and message only get values from outside the class, from the
 * parsed body. An unset code stays 0, which is not success in V1.
 */
package com.q1.sdk.abroad.entity;

/**
 * Body of a V1 answer (legacy mapi.asmx, payment and api hosts): {"code":1,"message":"..."}, code 1 is success.
 */
public class BaseRespEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseRespEntity{code=" + code + ", message='" + message + "'}";
    }
}
