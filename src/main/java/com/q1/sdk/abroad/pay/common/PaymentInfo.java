/*
 * Carries one purchase order: product, order and signature values, player role and server,
 * currency and amount, pay type and data from the store platform, plus a purchase state and a
 * check flag. Instances are made only through the nested Builder, whose build copies each value
 * into the private constructor. After that, every field can still be changed through its setter.
 * checkInvalid reports one missing required value as a message, or returns null when all of them
 * are present.
 */
package com.q1.sdk.abroad.pay.common;

import android.text.TextUtils;

import com.q1.sdk.abroad.util.LogUtils;

public class PaymentInfo {

    /**
     * productId, orderNo, orderItem, orderSign, currencyType, userId and roleId must be non-empty
     * for checkInvalid to return null; every other field may be left unset.
     */
    private String productId;
    private String productName;
    private String productType;
    /**
     * Of the two order ids, only orderNo is required by checkInvalid.
     */
    private String orderNo;
    private String sdkOrderID;
    private String userId;
    private String roleId;
    private String roleName;
    /**
     * roleLevel and serverId are ints, so a builder that never sets them yields 0, not null.
     */
    private int roleLevel;
    private int serverId;
    private String orderItem;
    private String orderSign;
    /**
     * createTime is stored as given; nothing here fills it in, so an unset value is 0.
     */
    private long createTime;
    private String currencyType;
    /**
     * money is kept as text and is never parsed or checked here.
     */
    private String money;
    private String extra;
    /**
     * PayDialog reads payType both to pick its login manager and to pass it to its base dialog.
     */
    private int payType;
    private String payNotifyUrl;
    private String developerPayload;
    private String platform;
    private String platformOrderId;

    /**
     * 分平台的特有数据
     */
    private String platformExtra;
    /**
     * These platform values are plain strings copied in and out; nothing here reads or verifies
     * them.
     */
    private String platformPurchaseData;
    private String platformDataSignature;
    private String platformObfuscatedAccountId;
    private String platformObfuscatedProfileId;


    /**
     * Purchase stages a caller can record; nothing in this type moves an instance between them, it
     * only stores what setState or the builder gives.
     */
    public enum State {
        UNPURCHASED, PENDING, PURCHASED,
        PURCHASED_AND_ACKNOWLEDGED,
        PURCHASED_CHECK_FAIL
    }

    /**
     * Built instances take their state from the builder instead, so this default does not survive
     * construction.
     */
    private State state = State.UNPURCHASED;

    /**
     * Set only from the builder or through setCheckOk; checkInvalid does not touch it.
     */
    private boolean isCheckOk = false;

    /**
     * Returns a message that names a missing value, or null when every required field is non-null
     * and non-empty.
     */
    public String checkInvalid() {
        // Every check runs and overwrites errTips, so with several gaps the message names the last
        // one in this order. For example, with productId and roleId both empty the result is
        // roleId is null.
        String errTips = null;

        // TextUtils.isEmpty is true for null and for an empty string, so the message says null in
        // both cases.
        if (TextUtils.isEmpty(productId)) {
            errTips = "productId is null";
        }

        if (TextUtils.isEmpty(orderNo)) {
            errTips = "orderNo is null";
        }

        if (TextUtils.isEmpty(orderItem)) {
            errTips = "orderItem is null";
        }

        if (TextUtils.isEmpty(orderSign)) {
            errTips = "orderSign is null";
        }

        if (TextUtils.isEmpty(currencyType)) {
            errTips = "currencyType is null";
        }

        if (TextUtils.isEmpty(userId)) {
            errTips = "userId is null";
        }

        if (TextUtils.isEmpty(roleId)) {
            errTips = "roleId is null";
        }

        // The warning is logged only when a value is missing, and the same text is returned for
        // the caller to show or report.
        if (errTips != null) {
            LogUtils.w(errTips);
        }

        return errTips;

    }

    /**
     * Private, so build is the only way to create an instance. Each field is copied one by one, so
     * a new field must be added here, in the Builder and as a field, or it stays at its default.
     */
    private PaymentInfo(Builder builder) {
        productId = builder.productId;
        productName = builder.productName;
        productType = builder.productType;
        orderNo = builder.orderNo;
        sdkOrderID = builder.sdkOrderID;
        userId = builder.userId;
        roleId = builder.roleId;
        roleName = builder.roleName;
        roleLevel = builder.roleLevel;
        serverId = builder.serverId;
        orderItem = builder.orderItem;
        orderSign = builder.orderSign;
        createTime = builder.createTime;
        currencyType = builder.currencyType;
        money = builder.money;
        extra = builder.extra;
        payType = builder.payType;
        payNotifyUrl = builder.payNotifyUrl;
        developerPayload = builder.developerPayload;
        platform = builder.platform;
        platformOrderId = builder.platformOrderId;
        platformExtra = builder.platformExtra;
        platformPurchaseData = builder.platformPurchaseData;
        platformDataSignature = builder.platformDataSignature;
        platformObfuscatedAccountId = builder.platformObfuscatedAccountId;
        platformObfuscatedProfileId = builder.platformObfuscatedProfileId;
        // This replaces the UNPURCHASED initializer, so state is null unless the builder's state
        // setter was called.
        state = builder.state;
        isCheckOk = builder.isCheckOk;
    }

    /**
     * The accessors below read and write single fields with no checks. A setter can empty a
     * required field after checkInvalid has passed, so a check result holds only for the moment it
     * ran.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(String orderItem) {
        this.orderItem = orderItem;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Changing the pay type after a PayDialog has run init does not change the login manager it
     * already looked up.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformExtra() {
        return platformExtra;
    }

    public void setPlatformExtra(String platformExtra) {
        this.platformExtra = platformExtra;
    }

    public String getPlatformPurchaseData() {
        return platformPurchaseData;
    }

    public void setPlatformPurchaseData(String platformPurchaseData) {
        this.platformPurchaseData = platformPurchaseData;
    }

    public String getPlatformDataSignature() {
        return platformDataSignature;
    }

    public void setPlatformDataSignature(String platformDataSignature) {
        this.platformDataSignature = platformDataSignature;
    }

    public String getPlatformObfuscatedAccountId() {
        return platformObfuscatedAccountId;
    }

    public void setPlatformObfuscatedAccountId(String platformObfuscatedAccountId) {
        this.platformObfuscatedAccountId = platformObfuscatedAccountId;
    }

    public String getPlatformObfuscatedProfileId() {
        return platformObfuscatedProfileId;
    }

    public void setPlatformObfuscatedProfileId(String platformObfuscatedProfileId) {
        this.platformObfuscatedProfileId = platformObfuscatedProfileId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean isCheckOk() {
        return isCheckOk;
    }

    public void setCheckOk(boolean checkOk) {
        isCheckOk = checkOk;
    }

    /**
     * Collects values through chained setters that each return this. build can be called more than
     * once, and each call makes a separate PaymentInfo from the values held at that moment.
     */
    public static final class Builder {
        /**
         * Mirrors each field of PaymentInfo one for one; unset references stay null, and unset
         * numbers and the flag stay 0 or false.
         */
        private String productId;
        private String productName;
        private String productType;
        private String orderNo;
        private String sdkOrderID;
        private String userId;
        private String roleId;
        private String roleName;
        private int roleLevel;
        private int serverId;
        private String orderItem;
        private String orderSign;
        private long createTime;
        private String currencyType;
        private String money;
        private String extra;
        private int payType;
        private String payNotifyUrl;
        private String developerPayload;
        private String platform;
        private String platformOrderId;
        private String platformExtra;
        private String platformPurchaseData;
        private String platformDataSignature;
        private String platformObfuscatedAccountId;
        private String platformObfuscatedProfileId;
        /**
         * Unlike the outer field, this has no initializer, so it starts null.
         */
        private State state;
        private boolean isCheckOk;

        /**
         * Nothing is required before build; call checkInvalid on the result to find missing
         * values.
         */
        public Builder() {
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder productType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder orderNo(String orderNo) {
            this.orderNo = orderNo;
            return this;
        }

        public Builder sdkOrderID(String sdkOrderID) {
            this.sdkOrderID = sdkOrderID;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder roleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public Builder serverId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder orderItem(String orderItem) {
            this.orderItem = orderItem;
            return this;
        }

        public Builder orderSign(String orderSign) {
            this.orderSign = orderSign;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder currencyType(String currencyType) {
            this.currencyType = currencyType;
            return this;
        }

        public Builder money(String money) {
            this.money = money;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * No range check is made, so any int is stored as the pay type.
         */
        public Builder payType(int payType) {
            this.payType = payType;
            return this;
        }

        public Builder payNotifyUrl(String payNotifyUrl) {
            this.payNotifyUrl = payNotifyUrl;
            return this;
        }

        public Builder developerPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder platformOrderId(String platformOrderId) {
            this.platformOrderId = platformOrderId;
            return this;
        }

        public Builder platformExtra(String platformExtra) {
            this.platformExtra = platformExtra;
            return this;
        }

        public Builder platformPurchaseData(String platformPurchaseData) {
            this.platformPurchaseData = platformPurchaseData;
            return this;
        }

        public Builder platformDataSignature(String platformDataSignature) {
            this.platformDataSignature = platformDataSignature;
            return this;
        }

        public Builder platformObfuscatedAccountId(String platformObfuscatedAccountId) {
            this.platformObfuscatedAccountId = platformObfuscatedAccountId;
            return this;
        }

        public Builder platformObfuscatedProfileId(String platformObfuscatedProfileId) {
            this.platformObfuscatedProfileId = platformObfuscatedProfileId;
            return this;
        }

        /**
         * Passing null, or never calling this, leaves the built instance with a null state.
         */
        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public Builder isCheckOk(boolean isCheckOk) {
            this.isCheckOk = isCheckOk;
            return this;
        }

        /**
         * Performs no validation. It takes the builder's current values, which are all strings,
         * numbers, an enum and a flag, so later builder calls do not change an instance already
         * built.
         */
        public PaymentInfo build() {
            return new PaymentInfo(this);
        }
    }
}
