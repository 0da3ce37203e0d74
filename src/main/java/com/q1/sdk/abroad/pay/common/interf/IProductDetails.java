/*
 * Product detail lookup: an asynchronous query through BillingClient answered by callback, plus
 * synchronous reads of cached details, either all or by id.
 */
package com.q1.sdk.abroad.pay.common.interf;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;

import java.util.List;

public interface IProductDetails {
    void queryProductsAsync(BillingClient client
            , String[] ids, String productType, ResultCallback<List<ProductDetail>> callback);

    List<ProductDetail> queryCachedProducts();

    List<ProductDetail> queryCachedProducts(String[] ids);
}
