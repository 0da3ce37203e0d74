/*
 * Wraps the HMS IAP client behind IHuaweiBillingApi. Each method builds a request, gets the IAP
 * client for the given activity, and turns the returned Task's success and failure listeners into
 * onResult and onError on a ResultCallback, skipping them when the callback is null. Every request
 * uses price type 0. createPurchase opens the checkout page under REQUEST_CODE_HW_PAY, and
 * buyResult later turns the matching activity result into a PurchaseResultInfo.
 * consumeOwnedPurchase parses purchase data JSON to find the token it consumes.
 */
package com.q1.sdk.abroad.pay.huawei.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.huawei.data.entity.DeveloperData;
import com.q1.sdk.abroad.pay.huawei.interf.ResultCallback;
import com.q1.sdk.abroad.util.Base64Utils;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.List;

import org.json.JSONException;

public class HuaweiApi implements IHuaweiBillingApi {
    /**
     * Request code given to startResolutionForResult for the checkout page; buyResult handles only
     * results that carry it.
     */
    public static final int REQUEST_CODE_HW_PAY = 6666;
    public static final int REQUEST_CODE_HW_INIT = 9999;


    @Override
    public void isEnvReady(Activity activity, final ResultCallback<IsEnvReadyResult> callback) {
        // The result comes back asynchronously through the Task listeners, not as a return value,
        // so the caller's callback runs after this method has returned.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReady) {
                // Obtain the execution result.
                if (null != callback) {
                    callback.onResult(isEnvReady);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // used to process the exception.
                if (null != callback) {
                    callback.onError(e);
                }
            }
        });
    }


    @Override
    public void queryProductsAsync(Activity activity, List<String> productIds, final ResultCallback<List<ProductInfo>> callback) {
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0：consumable
        req.setPriceType(0);
        // The id list goes into the request as given, and the callback receives whatever product
        // list the result holds.
        req.setProductIds(productIds);
        // 调用obtainProductInfo接口获取商品信息
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the commodity information returned by HUAWEI IAP.
                List<ProductInfo> productList = result.getProductInfoList();
                if (null != callback) {
                    callback.onResult(productList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // used to process an exception.
                if (null != callback) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void queryPurchase(Activity activity, final ResultCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Asks only for consumable purchases, the same price type that createPurchase uses when
        // buying.
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (null != callback) {
                    callback.onResult(result);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // used to process the exception.
                if (null != callback) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void consumeOwnedPurchase(Activity activity, String purchaseInfo, final ResultCallback<ConsumeOwnedPurchaseResult> callback) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        String purchaseToken = "";
        try {
            // Parses the purchase data JSON to get its token. On a JSONException the token keeps
            // its initial value and the consume request is still sent.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseInfo);
            purchaseToken = inAppPurchaseData.getPurchaseToken();
        } catch (JSONException ignored) {
        }
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consume success
                if (null != callback) {
                    callback.onResult(result);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Consume fail
                if (null != callback) {
                    callback.onError(e);
                }

            }
        });
    }

    @Override
    public void createPurchase(Activity activity, PaymentInfo paymentInfo, final ResultCallback<String> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(paymentInfo.getProductId());
        // priceType: 0：consumable；
        req.setPriceType(0);
        // The developer payload carries the Base64-encoded order number plus the SDK order id,
        // user id and role id, serialized to JSON and attached to the purchase request.
        DeveloperData developerData = new DeveloperData.Builder()
                .orderNo(Base64Utils.encodeToString(paymentInfo.getOrderNo()))
                .orderId(paymentInfo.getSdkOrderID())
                .userid(paymentInfo.getUserId())
                .actorid(paymentInfo.getRoleId())
                .build();
        String payload = GsonUtils.toJson(developerData);
        req.setDeveloperPayload(payload);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                // If the status has no resolution, the checkout page is not opened, and onError is
                // called.
                if (status.hasResolution()) {
                    try {
                        // Opens the checkout page; the result arrives in onActivityResult with REQUEST_CODE_HW_PAY.
                        status.startResolutionForResult(activity, REQUEST_CODE_HW_PAY);
                        if (null != callback) {
                            // onResult with the order number means only that checkout was
                            // launched; the payment outcome arrives later through buyResult.
                            callback.onResult(paymentInfo.getOrderNo());
                        }
                    } catch (IntentSender.SendIntentException exp) {
                        // handle the exception.
                        if (null != callback) {
                            // If the checkout page cannot be launched, the SendIntentException is
                            // reported through onError.
                            callback.onError(exp);
                        }
                    }
                } else if (null != callback) {
                    callback.onError(new Exception("purchase intent has no resolution"));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // handle the exception.
                if (null != callback) {
                    // Covers failure of the purchase-intent request itself, before any status is
                    // seen.
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void buyResult(Activity activity, int requestCode, int resultCode, Intent data, ResultCallback<PurchaseResultInfo> callback) {
        // Results with other request codes are dropped and neither callback method runs. Unlike
        // the other methods, this one uses the callback without a null check, so the callback must
        // be non-null.
        if (requestCode == REQUEST_CODE_HW_PAY) {
            if (null == data) {
                LogUtils.e("hw pay failed, data is null");
                callback.onError(new Exception("hw pay failed, data is null"));
                return;
            }
            // The HMS client reads the purchase outcome out of the returned intent; the resultCode
            // argument plays no part in it.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            callback.onResult(purchaseResultInfo);
        }
    }
}
