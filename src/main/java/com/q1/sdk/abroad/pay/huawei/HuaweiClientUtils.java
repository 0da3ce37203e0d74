/*
 * Static helpers that finish Huawei orders: they store consumed purchases, confirm stored orders
 * through PayCheck, and turn results or error codes into PayCallback outcomes with a localized
 * message. insertConsumePurchase writes an order as PURCHASED to HuaweiPayFixCache and then runs
 * queryPurchaseDB. queryPurchaseDB confirms every stored order in state PURCHASED or
 * PURCHASED_CHECK_FAIL. The two dispatchPurchaseState overloads end an order, one from a Huawei
 * purchase result and the other from an internal code from 2005 to 2008.
 */
package com.q1.sdk.abroad.pay.huawei;

import android.text.TextUtils;

import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.pay.common.PayCallback;
import com.q1.sdk.abroad.pay.common.PayCheck;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.huawei.data.DataUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.ResUtils;

import java.util.List;

public class HuaweiClientUtils {

    /**
     * 将订单数据插入到数据库
     */
    public static void insertConsumePurchase(ConsumeOwnedPurchaseResult result, PaymentInfo paymentInfo) {
        // The state is set before the insert so that the following queryPurchaseDB picks up this
        // order. Entries are keyed by the sdk order id, so inserting the same id again targets the
        // same key.
        paymentInfo.setState(PaymentInfo.State.PURCHASED);
        HuaweiPayFixCache.getInstance().insert(paymentInfo.getSdkOrderID(), paymentInfo);
        LogUtils.d("支付流程", "将huawei订单插入数据库， 订单号：" + paymentInfo.getSdkOrderID());
        // 执行补单
        queryPurchaseDB();
    }


    /**
     * 开始补单
     */
    public static void orderConfirm(PaymentInfo paymentInfo) {
        // Confirmation itself is delegated to PayCheck; queryPurchaseDB calls this wrapper for
        // each stored order.
        PayCheck.orderConfirm(paymentInfo);
    }

    public static void dispatchPurchaseState(HuaweiClient client, PurchaseResultInfo purchaseResultInfo, PaymentInfo paymentInfo) {
        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
        // When the result carries purchase data, its order fields overwrite the caller's
        // PaymentInfo, so the callback reports what Huawei recorded. Empty data leaves the
        // caller's values as they were.
        if (!TextUtils.isEmpty(inAppPurchaseData)) {
            PaymentInfo purchaseInfo = DataUtils.getPaymentInfo(inAppPurchaseData);
            paymentInfo.setOrderNo(purchaseInfo.getOrderNo());
            paymentInfo.setPayType(purchaseInfo.getPayType());
            paymentInfo.setPlatform(purchaseInfo.getPlatform());
            paymentInfo.setProductId(purchaseInfo.getProductId());
            paymentInfo.setSdkOrderID(purchaseInfo.getSdkOrderID());
            paymentInfo.setPlatformOrderId(purchaseInfo.getPlatformOrderId());
            paymentInfo.setUserId(purchaseInfo.getUserId());
            paymentInfo.setRoleId(purchaseInfo.getRoleId());
        }
        switch (purchaseResultInfo.getReturnCode()) {
            case OrderStatusCode.ORDER_STATE_SUCCESS:
                PayCallback.with(paymentInfo.getPayType()).params(paymentInfo).end();
                break;
            case OrderStatusCode.ORDER_STATE_CANCEL:
                // 用户取消支付
                PayCallback.with(paymentInfo.getPayType()).params(paymentInfo).cancel();
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                // 已拥有该商品：重新查询并消耗未完成的订单
                client.queryPurchase();
                PayCallback.with(paymentInfo.getPayType()).params(paymentInfo).fail(purchaseResultInfo.getReturnCode(), ResUtils.getString(R.string.huawei_pay_goods_owned));
                break;
            case OrderStatusCode.ORDER_STATE_FAILED://发起购买请求失败
            case OrderStatusCode.ORDER_STATE_PARAM_ERROR://请求参数有误
            case OrderStatusCode.ORDER_VR_UNINSTALL_ERROR://vr没有安装或者没有更新
            case OrderStatusCode.ORDER_HWID_NOT_LOGIN://没有登录帐号
            case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED://没有商品
            case OrderStatusCode.ORDER_PRODUCT_CONSUMED://消耗商品失败
            case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED://账户特殊
            case OrderStatusCode.ORDER_NOT_ACCEPT_AGREEMENT://没有同意协议
            // Every listed failure code and any unlisted code share the generic pay_exception
            // message, and Huawei's return code is passed through.
            default:
                LogUtils.w("支付流程", "当前支付结果：" + purchaseResultInfo.getErrMsg());
                PayCallback.with(paymentInfo.getPayType()).params(paymentInfo).fail(purchaseResultInfo.getReturnCode(), ResUtils.getString(R.string.pay_exception));
                break;
        }
    }

    public static void dispatchPurchaseState(PaymentInfo paymentInfo, int code, String errorMessage) {
        LogUtils.w("支付流程", "当前支付结果：" + errorMessage);
        // A code with no case below keeps this generic message. For example, 2007 selects
        // huawei_pay_pull_window_fail, while any other code outside 2005 to 2008 stays
        // pay_exception.
        int messageId = R.string.pay_exception;
        switch (code) {
            case 2007://拉起华为支付页面失败
                messageId = R.string.huawei_pay_pull_window_fail;
                break;
            case 2008://获取支付结果失败
                messageId = R.string.huawei_pay_get_result_fail;
                break;
            case 2005://查询商品失败
                messageId = R.string.huawei_pay_query_fail;
                break;
            case 2006://支付环境检验失败
                messageId = R.string.huawei_pay_check_fail;
                break;
        }
        PayCallback.with(paymentInfo.getPayType()).params(paymentInfo).fail(code, ResUtils.getString(messageId));
    }

    /**
     * 查询本地数据库缓存
     */
    public static void queryPurchaseDB() {
        LogUtils.d("支付流程", "开始查询huawei订单本地缓存");
        // Orders whose earlier check failed are queried along with fresh ones, so each call
        // retries them. An empty result does nothing.
        List<PaymentInfo> paymentInfoList = HuaweiPayFixCache.getInstance().queryAll(
                PaymentInfo.State.PURCHASED,
                PaymentInfo.State.PURCHASED_CHECK_FAIL);
        for (PaymentInfo paymentInfo : paymentInfoList) {
            LogUtils.d("支付流程", "查询huawei订单缓存成功，开始确认订单，订单号：" + paymentInfo.getSdkOrderID());
            orderConfirm(paymentInfo);
        }
    }

}
