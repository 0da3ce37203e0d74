/*
 * Immutable: the private constructor copies the builder's three values, so an OrderInfo never
 * changes after build, and a builder can be reused for further orders. A value not set on the
 * builder keeps its default: null for the id and name, and 0 for type, which is neither 1 nor 2.
 */
package com.q1.sdk.abroad.entity;

/**
 * The goods of an order, read from its orderItem: product id, product name and type (1 in-app, 2 subscription).
 */
public class OrderInfo {
    private final String goodsId;
    private final String goodsName;
    private final int type;

    private OrderInfo(Builder builder) {
        goodsId = builder.goodsId;
        goodsName = builder.goodsName;
        type = builder.type;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        private String goodsId;
        private String goodsName;
        private int type;

        public Builder goodsId(String val) {
            goodsId = val;
            return this;
        }

        public Builder goodsName(String val) {
            goodsName = val;
            return this;
        }

        public Builder type(int val) {
            type = val;
            return this;
        }

        public OrderInfo build() {
            return new OrderInfo(this);
        }
    }
}
