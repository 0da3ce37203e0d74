/*
 * Extends the V1 body, so success is code 1. toString puts code, message and order id on one line
 * for logs.
 */
package com.q1.sdk.abroad.entity;

/**
 * Answer of MOrderAdd: the SDK order id made for the game's order.
 */
public class OrderEntity extends BaseRespEntity {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    @Override
    public String toString() {
        return "OrderEntity{code=" + getCode() + ", message='" + getMessage() + "', orderid='" + orderid + "'}";
    }
}
