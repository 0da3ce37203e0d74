/*
 * Contract for a billing client: buy starts a purchase and buyResult takes the activity result
 * with the same PaymentInfo. Product details come back through ResultCallback or from the
 * inherited cache lookups.
 */
package com.q1.sdk.abroad.pay.huawei.interf;

import android.content.Intent;

import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;

import java.util.List;

public interface IBillingClient extends IProductDetails {
	void buy(PaymentInfo paymentInfo);
	void queryProductsAsync(String[] productIds, ResultCallback<List<ProductDetail>> callback);

	void queryPurchase();

	void buyResult(final int requestCode, final int resultCode, final Intent data, PaymentInfo paymentInfo);
}
