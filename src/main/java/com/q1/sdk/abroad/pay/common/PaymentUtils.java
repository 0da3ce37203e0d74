package com.q1.sdk.abroad.pay.common;

import android.text.TextUtils;

import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.Base64Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentUtils {

    /**
     * The last two '*'-separated parts of orderItem become productId and productName; for example,
     * 'x*Gem Pack*gem_01' gives productName 'Gem Pack' and productId 'gem_01'. When orderItem is
     * null, both stay unset. productType is params.type turned into its string form by
     * concatenation.
     */
    public static PaymentInfo createPaymentInfo(PayParams params) {
        PaymentInfo.Builder builder = new PaymentInfo.Builder();
        String orderItem = params.orderItem;
        if (orderItem != null) {
            String[] splits = orderItem.split("\\*");
            builder.productId(splits[splits.length-1]);
            builder.productName(splits[splits.length-2]);
        }

        return builder.userId(params.userId)
                .serverId(params.serverId)
                .userId(params.userId)
                .productType(params.type + "")
                .money(params.money)
                .roleId(params.roleId)
                .roleName(GameDataManager.getInstance().getRoleName())
                .roleLevel(GameDataManager.getInstance().getRoleLevel())
                .orderNo(params.orderNo)
                .orderSign(params.orderSign)
                .orderItem(orderItem)
                .currencyType(params.currencyType)
                .payNotifyUrl(params.payNotifyUrl)
                .developerPayload(params.developerPayload)
                .build();

    }

    /**
     *
     * @param info
     * @return sdkOrderId*userId*roleId
     */
    public static String wrapperOrderInfo(PaymentInfo info) {
        String obfuscatedAccountId = info.getSdkOrderID() + "*";
        obfuscatedAccountId += info.getUserId() + "*";
        obfuscatedAccountId += info.getRoleId();
        return obfuscatedAccountId;
    }

    /**
     *
     * @param obfuscatedAccountId
     * @param index
     * @return 从obfuscatedAccountId 解析出指定位置的字段值，目前约定
     * 0：代表的是 sdkOrderId
     * 1：代表的是 userId
     * 2：代表的是 roleId
     */
    public static String parseObfuscatedAccountId(String obfuscatedAccountId, int index) {
        // Returns "" unless the input is non-empty, decodes to non-empty text and has a field at
        // index. For example, decoded 'S1*U2*R3' with index 1 gives 'U2'. Decoded 'S1*U2*' has
        // only two fields because String.split drops trailing empty strings, so index 2 gives "".
        String value = "";
        if (!TextUtils.isEmpty(obfuscatedAccountId)) {
            String orderInfo = Base64Utils.decodeToString(obfuscatedAccountId);
            if (!TextUtils.isEmpty(orderInfo)) {
                String[] orderList = orderInfo.split("\\*");
                if (orderList != null && index < orderList.length && orderList[index] != null){
                    value = orderList[index];
                }
            }

        }

        return value;
    }


    public static String parseSdkOrderId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 0);
    }


    public static String parseUserId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 1);
    }


    public static String parseRoleId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 2);
    }


    /**
     * @param obfuscatedProfileId
     * @param index
     * @return 从obfuscatedProfileId 解析出指定位置的字段值，目前约定
     * 0：flag
     * 1：uuid
     * 2：product type
     */
    public static String parseObfuscatedProfileId(String obfuscatedProfileId, int index) {
        String value = "";
        if (!TextUtils.isEmpty(obfuscatedProfileId)) {
            String orderInfo = Base64Utils.decodeToString(obfuscatedProfileId);
            if (!TextUtils.isEmpty(orderInfo)) {
                String[] orderList = orderInfo.split("\\*");
                if (orderList != null && index < orderList.length && orderList[index] != null){
                    value = orderList[index];
                }
            }
        }

        return value;
    }

    public static String parseUUID(String obfuscatedProfileId) {
        return parseObfuscatedProfileId(obfuscatedProfileId, 1);
    }

    /**
     * BillingClientConvertUtils.decodeProfileId writes this result over productType, so a profile
     * id with fewer than three decoded fields leaves productType as "".
     */
    public static String parseProductType(String obfuscatedProfileId) {
        return parseObfuscatedProfileId(obfuscatedProfileId, 2);
    }

    /**
     * Keys go in a fixed order, because LinkedHashMap keeps insertion order: userid, actorid, then
     * orderId, purchaseOrderId and gameOrderId. userid and actorid are always present, falling
     * back to the logged-in account and GameDataManager's role when info lacks them. The three
     * order keys appear only when their values are non-empty.
     */
    public static Map<String, String> wrapperDeveloperPayloadToMap(PaymentInfo info) {
        Map<String, String> developerPayload = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(info.getUserId())) {
            developerPayload.put("userid", info.getUserId());
        } else {
            developerPayload.put("userid", AccountUtils.getUserId());
        }

        if (!TextUtils.isEmpty(info.getRoleId())) {
            developerPayload.put("actorid", info.getRoleId());
        } else {
            developerPayload.put("actorid", GameDataManager.getInstance().getRoleId());
        }

        if (!TextUtils.isEmpty(info.getSdkOrderID())) {
            developerPayload.put("orderId", info.getSdkOrderID());
        }


        if (!TextUtils.isEmpty(info.getPlatformOrderId())) {
            developerPayload.put("purchaseOrderId", info.getPlatformOrderId());
        }

        if (!TextUtils.isEmpty(info.getOrderNo())) {
            developerPayload.put("gameOrderId", info.getOrderNo());
        }

        return developerPayload;
    }

    /**
     * Writes 'key=value;' pairs in a fixed order and skips empty values. Some keys differ from the
     * field names: payNotifyUrl is written as payCheckUrl, and currencyType as currencyCode.
     * Example: orderNo 'A1', serverId 5, money '0.99' and everything else empty gives
     * 'orderNo=A1;serverId=5;money=0.99;'.
     */
    public static String wrapperPayExtra(PaymentInfo info) {
        //  拼接
        StringBuilder buffer = new StringBuilder();

        if (!TextUtils.isEmpty(info.getOrderNo())) {
            buffer.append("orderNo").append("=").append(info.getOrderNo()).append(";");
        }

        if (!TextUtils.isEmpty(info.getOrderItem())) {
            buffer.append("orderItem").append("=").append(info.getOrderItem()).append(";");
        }

        if (!TextUtils.isEmpty(info.getOrderSign())) {
            buffer.append("orderSign").append("=").append(info.getOrderSign()).append(";");
        }

        // serverId is always written, even when 0, which gives "serverId=0;".
        buffer.append("serverId").append("=").append(info.getServerId()).append(";");

        if (!TextUtils.isEmpty(info.getMoney())) {
            buffer.append("money").append("=").append(info.getMoney()).append(";");
        }

        if (!TextUtils.isEmpty(info.getProductId())) {
            buffer.append("productId").append("=").append(info.getProductId()).append(";");
        }

        if (!TextUtils.isEmpty(info.getProductType())) {
            buffer.append("productType").append("=").append(info.getProductType()).append(";");
        }

        if (!TextUtils.isEmpty(info.getPayNotifyUrl())) {
            buffer.append("payCheckUrl").append("=").append(info.getPayNotifyUrl()).append(";");
        }

        if (!TextUtils.isEmpty(info.getSdkOrderID())) {
            buffer.append("sdkOrderID").append("=").append(info.getSdkOrderID()).append(";");
        }

        if (!TextUtils.isEmpty(info.getCurrencyType())) {
            buffer.append("currencyCode").append("=").append(info.getCurrencyType()).append(";");
        }

        if (!TextUtils.isEmpty(info.getPlatformOrderId())) {
            buffer.append("platformOrderId").append("=").append(info.getPlatformOrderId()).append(";");
        }

        if (!TextUtils.isEmpty(info.getPlatform())) {
            buffer.append("platform").append("=").append(info.getPlatform()).append(";");
        }

        return buffer.toString();
    }

    public static HashMap<String, Object> wrapperPayExtraToMap(PaymentInfo info) {
        HashMap<String, Object> map = new HashMap<>();
        if (info == null) {
            return map;
        }

        map.put("orderNo", info.getOrderNo());
        map.put("orderItem", info.getOrderItem());
        map.put("orderSign", info.getOrderSign());
        map.put("serverId", info.getServerId());
        map.put("money", info.getMoney());
        map.put("productId", info.getProductId());
        map.put("productType", info.getProductType());
        map.put("payCheckUrl", info.getPayNotifyUrl());
        map.put("sdkOrderId", info.getSdkOrderID());
        map.put("currencyCode", info.getCurrencyType());
        map.put("platformOrderId", info.getPlatformOrderId());
        map.put("platformPurchaseData", info.getPlatformPurchaseData());
        map.put("platformDataSignature", info.getPlatformDataSignature());
        map.put("platformObfuscatedAccountId", info.getPlatformObfuscatedAccountId());
        map.put("platformObfuscatedProfileId", info.getPlatformObfuscatedProfileId());
        map.put("platform", info.getPlatform());

        return map;
    }

    /**
     * A null info still yields EventParams carrying the logged-in user id. Otherwise the fields
     * come from info, role name and level from GameDataManager, and extra holds the
     * wrapperPayExtra string.
     */
    public static EventParams createEventParams(PaymentInfo info) {
        if (info == null) {
            return new EventParams.Builder()
                    .userId(AccountUtils.getUserId())
                    .build();
        }

        return new EventParams.Builder()
                .serverId(info.getServerId())
                .userId(info.getUserId())
                .amount(info.getMoney())
                .roleId(info.getRoleId())
                .roleName(GameDataManager.getInstance().getRoleName())
                .roleLevel(GameDataManager.getInstance().getRoleLevel())
                .orderNo(info.getOrderNo())
                .payCurrencyType(info.getCurrencyType())
                .extra(wrapperPayExtra(info))
                .build();
    }

    /**
     * Maps the numeric pay type to a platform name. Values 0, 9 and any other unlisted value give
     * "".
     */
    public static String getPlatform(int payType) {
        String platform = "";
        switch (payType) {
            case 1:
                platform = "google";
                break;
            case 2:
                platform = "onestore";
                break;
            case 3:
                platform = "mycard";
                break;
            case 4:
                platform = "huawei";
                break;
            case 5:
                platform = "amazon";
                break;
            case 6:
                platform = "googleSubs";
                break;
            case 7:
                platform = "catappult";
                break;
            case 8:
                platform = "aw";
                break;
            case 10:
                platform = "sn";
                break;
            case 11:
                platform = "tw";
                break;
            case 12:
                platform = "sh";
                break;
        }

        return platform;
    }
}
