/*
 * V1 body plus the payment page, so success is code 1 and url is null until filled from the body.
 * toString logs all three values.
 */
package com.q1.sdk.abroad.entity;

/**
 * Answer of Catappult/GenerateUrl: the page that pays the order.
 */
public class PayUrlEntity extends BaseRespEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PayUrlEntity{code=" + getCode() + ", message='" + getMessage() + "', url='" + url + "'}";
    }
}
