/*
 * Read-only like the V1 body, but success is code 0, so a code that was never filled also reads as
 * success.
 */
package com.q1.sdk.abroad.entity;

/**
 * Body of a V2 answer (api/overseas/sdk/v2/...): {"code":0,"message":"...","result":...}, code 0 is success.
 * Each subclass declares its own result.
 */
public class BaseRespEntityV2 {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
