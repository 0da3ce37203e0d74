/*
 * Builds the parameter map for each server call and hands it, with the callback and an optional
 * CancellationTokenSource, to HttpUtils.get or post. There are two parameter sets. commonParams
 * serves the V2 calls (logins, binds, settings, texts). legacyParams serves the payment host's
 * order and confirm calls; it uses a different app-id key and carries no language or version.
 * refreshToken and binding also pass AccountUtils.getSession() as a further post argument. Every
 * method is void, so results only reach the callback.
 */
package com.q1.sdk.abroad.http;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.callback.DefaultBindingCallbackImpl;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.constants.RequestKeys;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.ConfigEntity;
import com.q1.sdk.abroad.entity.ConfigTextsEntity;
import com.q1.sdk.abroad.entity.DeveloperConfigEntity;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's requests to the vendor server, each to its Router.Cmd. A DefaultRequestCallback gets the Cmd set
 * before the request, since its tips are chosen by it. V2 requests carry the game and device: appId, PID, UUID,
 * Radid, Rsid, Language, sdkver.
 */
public class HttpHelper {

    /**
     * Sends a platform sign-in to the server. openAppId and openId name the platform app and the
     * user there, token is the platform's proof, and type is the bind-type code that
     * UserManagerImpl passes ("2" Google, "1" Facebook, "8" Huawei, "20" Twitter). No session is
     * sent, unlike binding and refreshToken.
     */
    public static void thirdLogin(String appId, String token, String userType, String userId,
            DefaultLoginCallbackImpl callback, CancellationTokenSource cts) {
        Map<String, Object> params = commonParams();
        params.put("openAppId", appId);
        params.put("token", token);
        params.put(RequestKeys.TYPE, userType);
        params.put("openId", userId);
        callback.setCmd(Router.Cmd.THIRD_LOGIN);
        HttpUtils.post(Router.makeUrl(Router.Cmd.THIRD_LOGIN), params, callback, cts);
    }

    /**
     * Logs in the guest account of this device (its UUID).
     */
    public static void guestLogin(DefaultLoginCallbackImpl callback, CancellationTokenSource cts) {
        // No token or session is sent; the common params alone identify the guest.
        callback.setCmd(Router.Cmd.GUEST_LOGIN);
        HttpUtils.post(Router.makeUrl(Router.Cmd.GUEST_LOGIN), commonParams(), callback, cts);
    }

    /**
     * New tokens for the user of the refresh token.
     */
    public static void refreshToken(String refreshToken, DefaultLoginCallbackImpl callback,
            CancellationTokenSource cts) {
        Map<String, Object> params = commonParams();
        params.put("refreshToken", refreshToken);
        callback.setCmd(Router.Cmd.REFRESH_TOKEN);
        // The current session goes along as the extra post argument, as well as the refresh token
        // in the params.
        HttpUtils.post(Router.makeUrl(Router.Cmd.REFRESH_TOKEN), params, callback, cts, AccountUtils.getSession());
    }

    /**
     * Binds the platform account (userType, token, userId of the platform whose app id is appId) to the user
     * logged in: a guest (trial) user through GUEST_BIND, others through USER_BIND. force binds it even when it
     * belongs to another user; source names the screen that asked.
     */
    public static void binding(String appId, String token, String userId, String type, boolean force,
            DefaultBindingCallbackImpl callback, String source) {
        // Chosen when the request is made, so a user who stops being a guest between two binds
        // gets USER_BIND on the second.
        Router.Cmd cmd = AccountUtils.isVisitor() ? Router.Cmd.GUEST_BIND : Router.Cmd.USER_BIND;
        Map<String, Object> params = commonParams();
        // The session goes both into the params and, below, as the post's extra argument.
        params.put(RequestKeys.SESSION, AccountUtils.getSession());
        params.put("openAppId", appId);
        params.put("token", token);
        params.put("openId", userId);
        params.put(RequestKeys.TYPE, type);
        // force is put as a boolean, while type stays the string it was given.
        params.put("force", force);
        params.put("source", source);
        callback.setCmd(cmd);
        // A fresh CancellationTokenSource is made here and not kept, so the caller has no token to
        // cancel the bind with.
        HttpUtils.post(Router.makeUrl(cmd), params, callback, new CancellationTokenSource(), AccountUtils.getSession());
    }

    public static void appSetting(DefaultRequestCallback<ConfigEntity> callback) {
        callback.setCmd(Router.Cmd.APP_SETTING);
        // No CancellationTokenSource is passed, so the caller holds nothing to cancel this fetch
        // with; developerSetting and textConfig do the same.
        HttpUtils.get(Router.makeUrl(Router.Cmd.APP_SETTING), commonParams(), callback, null);
    }

    public static void developerSetting(DefaultRequestCallback<DeveloperConfigEntity> callback) {
        callback.setCmd(Router.Cmd.APPSETTING_DEVELOPER);
        HttpUtils.get(Router.makeUrl(Router.Cmd.APPSETTING_DEVELOPER), commonParams(), callback, null);
    }

    /**
     * The texts of the device's language.
     */
    public static void textConfig(DefaultRequestCallback<ConfigTextsEntity> callback) {
        callback.setCmd(Router.Cmd.TEXT_CONFIG);
        HttpUtils.get(Router.makeUrl(Router.Cmd.TEXT_CONFIG), commonParams(), callback, null);
    }

    /**
     * Asks the payment host for an order of the game's order no for the user and role on the server.
     */
    public static <T extends BaseRespEntity> void order(int payType, int serverId, String userId, String roleId,
            String money, String orderItem, String orderNo, String orderSign, String currencyType,
            String payNotifyUrl, String developerPayload, DefaultRequestCallback<T> callback,
            CancellationTokenSource cts) {
        // Starts from legacyParams, which use RequestKeys.APP_ID rather than APPID, because the
        // order goes to the payment host.
        Map<String, Object> params = legacyParams();
        // The keys are the host's own capitalised spellings (PayType, ServerID, OrderNO); renaming
        // one changes what the host receives.
        params.put("PayType", payType);
        params.put("ServerID", serverId);
        params.put(RequestKeys.USER_ID, userId);
        params.put("ActorID", roleId);
        params.put("Money", money);
        params.put("OrderItem", orderItem);
        params.put("OrderNO", orderNo);
        params.put("OrderSign", orderSign);
        params.put("CurrencyType", currencyType);
        params.put("PayNotifyUrl", payNotifyUrl);
        params.put("DeveloperPayload", developerPayload);
        // Goes to the fixed Router.Cmd.OrderAddUrl rather than to a URL from Router.makeUrl.
        HttpUtils.get(Router.Cmd.OrderAddUrl, params, callback, cts);
    }

    /**
     * Has the payment host check a store purchase (cmd: the store's OrderConfirm).
     */
    public static void orderConfirm(Router.Cmd cmd, String purchaseData, String signature, String developerPayload,
            RequestCallback<BaseRespEntity> callback, CancellationTokenSource cts) {
        // Only a DefaultRequestCallback has setCmd, so any other RequestCallback is sent without a
        // Cmd.
        if (callback instanceof DefaultRequestCallback) {
            ((DefaultRequestCallback<BaseRespEntity>) callback).setCmd(cmd);
        }
        // The cmd itself is passed as the target, not a URL from Router.makeUrl.
        HttpUtils.post(cmd, confirmParams(purchaseData, signature, developerPayload), callback, cts);
    }

    /**
     * Accepts any RequestCallback, while the two store variants below require a
     * DefaultRequestCallback.
     */
    public static void googleOrderConfirm(String originalJson, String signature, String developerPayload,
            RequestCallback<BaseRespEntity> callback, CancellationTokenSource cts) {
        orderConfirm(Router.Cmd.GoogleOrderConfirm, originalJson, signature, developerPayload, callback, cts);
    }

    public static void onestoreOrderConfirm(String purchaseData, String signature, String developerPayload,
            DefaultRequestCallback<BaseRespEntity> callback, CancellationTokenSource cts) {
        orderConfirm(Router.Cmd.OneStoreOrderConfirm, purchaseData, signature, developerPayload, callback, cts);
    }

    public static void hwOrderConfirm(String purchaseData, String signature, String developerPayload,
            DefaultRequestCallback<BaseRespEntity> callback) {
        // Makes its own CancellationTokenSource, so the caller cannot cancel this confirm.
        orderConfirm(Router.Cmd.HuaWeiOrderConfirm, purchaseData, signature, developerPayload, callback,
                new CancellationTokenSource());
    }

    /**
     * Asks for the page that pays the order (Catappult).
     */
    public static <T extends BaseRespEntity> void createPayUrl(String money, String currencyType, String goodsId,
            String packageName, String userId, String appId, String orderId, DefaultRequestCallback<T> callback,
            CancellationTokenSource cts) {
        // Starts from an empty map, not from commonParams or legacyParams. Only the seven values
        // below are sent, and the app id comes from the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("money", money);
        params.put("currencyType", currencyType);
        params.put("goodsId", goodsId);
        params.put("packageName", packageName);
        params.put("userId", userId);
        params.put(RequestKeys.APPID, appId);
        params.put("orderId", orderId);
        callback.setCmd(Router.Cmd.GenerateUrl);
        HttpUtils.post(Router.Cmd.GenerateUrl, params, callback, cts);
    }

    /**
     * A new map on every call from MetaUtils and Q1Utils, so each request carries their values at
     * that moment and a caller's added keys never reach another request.
     */
    private static Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.APPID, MetaUtils.appId());
        params.put(RequestKeys.PID, MetaUtils.pid());
        params.put(RequestKeys.UUID, Q1Utils.uuid());
        params.put(RequestKeys.RADID, MetaUtils.radid());
        params.put(RequestKeys.RSID, MetaUtils.rsid());
        params.put(RequestKeys.LANGUAGE, Q1Utils.getLanguage());
        params.put(RequestKeys.SDK_VER, Q1Utils.getVersion());
        return params;
    }

    /**
     * The game and device as the legacy (V1) hosts name them.
     */
    private static Map<String, Object> legacyParams() {
        // Only three keys; each payment call adds its own on top.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestKeys.APP_ID, MetaUtils.appId());
        params.put(RequestKeys.PID, MetaUtils.pid());
        params.put(RequestKeys.UUID, Q1Utils.uuid());
        return params;
    }

    /**
     * Shared by every store confirm, so they all send the same key names; only the Cmd differs.
     */
    private static Map<String, Object> confirmParams(String purchaseData, String signature, String developerPayload) {
        Map<String, Object> params = legacyParams();
        params.put("purchaseData", purchaseData);
        params.put("signature", signature);
        params.put("developerPayload", developerPayload);
        return params;
    }
}
