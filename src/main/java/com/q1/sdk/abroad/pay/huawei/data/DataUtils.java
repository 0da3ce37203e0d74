/*
 * Converts HMS IAP data into the SDK's common payment types. buildProductDetail maps a ProductInfo
 * to a ProductDetail, and getPaymentInfo parses a purchase JSON string into a PaymentInfo, with
 * identifiers taken from a nested developerPayload that Gson reads into DeveloperData.
 */
package com.q1.sdk.abroad.pay.huawei.data;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.iap.entity.ProductInfo;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.huawei.data.entity.DeveloperData;
import com.q1.sdk.abroad.util.Base64Utils;
import com.q1.sdk.abroad.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

	/**
	 * The amount is in micros, as on the Google route: 0.99 gives 990000.
	 */
	public static ProductDetail buildProductDetail(ProductInfo productInfo) {
		return new ProductDetail.Builder()
				.productId(productInfo.getProductId())
				.localizedTitle(productInfo.getProductName())
				.currencyCode(productInfo.getCurrency())
				.amount(productInfo.getMicrosPrice())
				.localePrice(productInfo.getOriginalLocalPrice())
				.localizedDescription(productInfo.getProductDesc())
				.build();
	}


	/**
	 * getString throws when productId, orderId or developerPayload is absent, so all three must be
	 * present or the catch below runs.
	 */
	public static PaymentInfo getPaymentInfo(String inAppPurchaseData) {
		try {
			JSONObject jsonObject = new JSONObject(inAppPurchaseData);

			String developerPayload = jsonObject.getString("developerPayload");
			String productId = jsonObject.getString("productId");
			String orderId = jsonObject.getString("orderId");

			DeveloperData developerData = GsonUtils.toBean(developerPayload, new TypeToken<DeveloperData>() {
			}.getType());

			// The SDK order number arrives Base64-encoded in the payload and is decoded here, and
			// 4 is passed both as payType and to PaymentUtils.getPlatform.
			return new PaymentInfo.Builder()
					.orderNo(Base64Utils.decodeToString(developerData.getOrderNo()))
					.payType(4)
					.platform(PaymentUtils.getPlatform(4))
					.productId(productId)
					.sdkOrderID(developerData.getOrderId())
					.platformOrderId(orderId)
					.userId(developerData.getUserid())
					.roleId(developerData.getActorid())
					.build();
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON failure yields a PaymentInfo with no fields set rather than null.
			return new PaymentInfo.Builder().build();
		}
	}
}
