package com.q1.sdk.abroad.pay.google;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.util.Base64Utils;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.HashMap;

public class BillingClientConvertUtils {

    /**
     * @param obfuscatedProfileId 透传的 profileId 编码值
     * @param info
     */
    private static void decodeProfileId(String obfuscatedProfileId, PaymentInfo info) {
        // With no profile id, only a warning is logged and info is left untouched, so productType
        // keeps the 'inapp' set by parse.
        if (TextUtils.isEmpty(obfuscatedProfileId)) {
            // TODO 未采集到透传字段，该怎么处理？
            LogUtils.w("DataUtils:parsePurchase(Purchase purchase), obfuscatedProfileId 透传字段为空");

            HashMap map = new HashMap<>();
            map.put("code", 2001);
            map.put("msg", "DataUtils:parsePurchase(Purchase purchase), obfuscatedProfileId is empty");
            map.put("exception_info", "DataUtils:parsePurchase(Purchase purchase), obfuscatedProfileId 透传字段为空");
            return;
        }

        info.setPlatformObfuscatedProfileId(obfuscatedProfileId);

        // A null or empty orderNo becomes "" here; an existing value is kept.
        if (TextUtils.isEmpty(info.getOrderNo())) {
            info.setOrderNo("");
        }
        // Overwrites the 'inapp' default. A decoded id with fewer than three fields yields "".
        String productType = PaymentUtils.parseProductType(obfuscatedProfileId);
        info.setProductType(productType);
    }

    private static void decodeAccountId(String obfuscatedAccountId, PaymentInfo info) {
        // An empty account id is reported as a payException event with code 2001. userId, roleId
        // and sdkOrderID then keep whatever info already held.
        if (TextUtils.isEmpty(obfuscatedAccountId)) {
            // TODO 未采集到透传字段，该怎么处理？
            LogUtils.w("DataUtils:parsePurchase(Purchase purchase), obfuscatedAccountId 透传字段为空");
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", 2001);
            map.put("msg", "DataUtils:parsePurchase(Purchase purchase), obfuscatedAccountId is empty");
            map.put("exception_info", "DataUtils:parsePurchase(Purchase purchase), obfuscatedAccountId 透传字段为空");
            ReportHelper.track("payException", map);
            return;
        }

        info.setPlatformObfuscatedAccountId(obfuscatedAccountId);
        // extra gets the whole decoded text, such as 'S1*U2*R3', while the next three calls take
        // its fields 1, 2 and 0.
        info.setExtra(Base64Utils.decodeToString(obfuscatedAccountId));
        info.setUserId(PaymentUtils.parseUserId(obfuscatedAccountId));
        info.setRoleId(PaymentUtils.parseRoleId(obfuscatedAccountId));
        info.setSdkOrderID(PaymentUtils.parseSdkOrderId(obfuscatedAccountId));
    }

    private static PaymentInfo parse(Purchase purchase, PaymentInfo info) {
        info.setPlatformDataSignature(purchase.getSignature());
        info.setPlatformPurchaseData(purchase.getOriginalJson());

        // TODO 必须为inapp
        info.setProductType("inapp");

        // This runs after productType is set to 'inapp', so a decoded product type replaces it,
        // and 'inapp' stays only when the profile id is empty. decodeAccountId then fills the
        // user, role and order ids.
        decodeProfileId(purchase.getAccountIdentifiers().getObfuscatedProfileId(), info);
        decodeAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId(), info);

        info.setPlatformOrderId(purchase.getOrderId());
        // payType 1 and platform 'google' match case 1 of PaymentUtils.getPlatform.
        info.setPayType(1);
        info.setPlatform("google");

        // Only the first product id of the purchase is kept.
        info.setProductId(purchase.getProducts().get(0));

        return info;
    }

    public static PaymentInfo parsePurchase(Purchase purchase) {
        return parse(purchase, new PaymentInfo.Builder().build());
    }

    /**
     * Fills the given info in place and returns it, so fields that parse does not set keep their
     * values. A null info falls back to a fresh PaymentInfo.
     */
    public static PaymentInfo parsePurchase(Purchase purchase, PaymentInfo info) {
        if (info == null) {
            info = new PaymentInfo.Builder().build();
        }
        return parse(purchase, info);
    }

}
