/*
 * Receives queried product info as a list, or an error code and message.
 */
package com.q1.sdk.abroad.callback;

import com.q1.sdk.abroad.entity.ProductInfo;

import java.util.List;

/**
 * 设置SDK查询商品信息的回调
 */
public interface QueryProductInfoCallback {
    void onSuccess(List<ProductInfo> list);

    void onFailed(int code, String msg);
}
