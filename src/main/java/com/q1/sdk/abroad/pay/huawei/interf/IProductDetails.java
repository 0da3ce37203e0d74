/*
 * Synchronous lookups of cached product details, either for the given ids or for all of them.
 */
package com.q1.sdk.abroad.pay.huawei.interf;

import com.q1.sdk.abroad.pay.common.product.ProductDetail;

import java.util.List;

public interface IProductDetails {

	List<ProductDetail> queryCachedProducts(String[] productIds);
	List<ProductDetail> queryCachedProducts();
}
