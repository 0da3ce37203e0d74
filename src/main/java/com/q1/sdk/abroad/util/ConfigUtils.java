/*
 * Reads remote-configured switches and URLs from SpUtils and writes server config into it. The int
 * getters pass 0 as the default, except trialMode and isTryUserBindBeforePay, which pass 1. The
 * String getters return what SpUtils.getString yields, and serviceURL substitutes a fixed address
 * when that is empty. The two save overloads write from a ConfigEntity's extKeys JSON and from a
 * DeveloperConfigEntity's custom parameter map.
 */
package com.q1.sdk.abroad.util;

import android.text.TextUtils;

import com.q1.sdk.abroad.entity.ConfigEntity;
import com.q1.sdk.abroad.entity.DeveloperConfigEntity;
import com.q1.sdk.abroad.http.Router;

import java.util.Map;

public class ConfigUtils {

    /**
     * 实名验证（注册后）
     */
    public static int idAuthAfterRegister() {
        return SpUtils.getInt(REAL_NAME_REGISTER, 0);
    }

    public static int idAuthAfterLogin() {
        return SpUtils.getInt(REAL_NAME_LOGIN, 0);
    }

    /**
     * 试玩用户允许绑定才可以进行支付
     */
    public static int isTryUserBindBeforePay() {
        return SpUtils.getInt(BIND_BEFORE_PAY, 1);
    }

    /**
     * 注册试玩用户提示
     */
    public static int isTryUserRegTip() {
        return SpUtils.getInt(TRIAL_USER_REG_TIP, 0);
    }

    /**
     * 用户协议
     */
    public static int showUserProtocolURL() {
        return SpUtils.getInt(SHOW_USER_PROTOCOL_URL, 0);
    }

    /**
     * 试玩用户绑定提示
     */
    public static int isTryUserBindTip() {
        return SpUtils.getInt(TRIAL_USER_BIND_TIP, 0);
    }

    /**
     * 试玩登录模式(用户进入游戏时是否可以试玩)
     */
    public static int trialMode() {
        return SpUtils.getInt(TRIAL_ENABLED, 1);
    }

    /**
     * 客服链接
     */
    public static String serviceURL() {
        String url = SpUtils.getString(SERVICE_URL);
        // An empty or missing stored value falls back to a fixed support address.
        return TextUtils.isEmpty(url) ? "http://support.example" : url;
    }

    /**
     * 用户协议
     */
    public static String userProtocolURL() {
        return SpUtils.getString(USER_PROTOCOL_URL);
    }

    public static String priPolicyUrl() {
        return SpUtils.getString(PRI_POLICY_URL);
    }

    public static String userProtocolVer() {
        return SpUtils.getString(USER_PROTOCOL_VER);
    }

    public static String scrollNews() {
        return SpUtils.getString(SCROLL_NEWS);
    }

    public static void save(ConfigEntity entity) {
        String extKeys = entity.getResult().getExtKeys();
        // Nothing is written when the server sent no extKeys, so values from an earlier save
        // remain.
        if (extKeys != null) {
            SpUtils.putString("extKeys", extKeys);
            // The default logout address is picked by Router.isDebugMode() and stored before
            // parsing, so it survives even if extKeys fails to parse.
            String logoutUrl = "http://test.example/h5/logout.html?token=";
            if (!Router.isDebugMode()) {
                logoutUrl = "https://login.example/h5/logout.html?token=";
            }
            SpUtils.putString("logoutAccountUrl", logoutUrl);

            ConfigEntity.resultBean.extConfigBean extConfigBean = GsonUtils.toBean(extKeys,
                    ConfigEntity.resultBean.extConfigBean.class);
            // Unparseable JSON or a missing extConfig list ends here, keeping the default stored
            // above.
            if (extConfigBean == null || extConfigBean.getExtConfig() == null) {
                return;
            }

            // Only the "logoutAccountUrl" item is taken from the list. It overwrites the default,
            // and if the key appears more than once the last one wins.
            for (ConfigEntity.resultBean.extConfigBean.itemBean itemBean : extConfigBean.getExtConfig()) {
                if (TextUtils.equals(itemBean.getKey(), "logoutAccountUrl")) {
                    SpUtils.putString(itemBean.getKey(), itemBean.getValue());
                }
            }
        }
    }

    public static void save(DeveloperConfigEntity developerConfigEntity) {
        // A null entity or parameter map leaves all stored values untouched.
        if (developerConfigEntity == null || developerConfigEntity.getResult().getCustomParamsMap()==null) {
            return;
        }
        Map<String, Object> keyValueMap =
                developerConfigEntity
                        .getResult()
                        .getCustomParamsMap();
        // Each value is cast to String, so it must be a String or absent. An empty or missing
        // value leaves the previously stored one in place.
        String retryCode = (String) keyValueMap.get("retryCode");
        if (!TextUtils.isEmpty(retryCode)) {
            SpUtils.putString("retryCode", retryCode);
        }

        String twitterV2Url = (String) keyValueMap.get("twitterV2URL");
        if (!TextUtils.isEmpty(twitterV2Url)) {
            SpUtils.putString("twitterV2URL", twitterV2Url);
        }

        String twitterV2Control = (String) keyValueMap.get("twitterV2CONTROL");
        if (!TextUtils.isEmpty(twitterV2Control)) {
            // Stored as true only for the exact text "true"; "TRUE" or "1" store false.
            SpUtils.putBoolean("twitterV2CONTROL", TextUtils.equals(twitterV2Control, "true"));
        }
    }

    /**
     * 试玩模式登录
     */
    private static final String TRIAL_ENABLED = "TryUserEnable";
    /**
     * 试玩用户允许绑定才可以进行支付
     */
    private static final String BIND_BEFORE_PAY = "TryUserBindBeforePay";
    /**
     * 注册试玩用户提示
     */
    private static final String TRIAL_USER_REG_TIP = "TryUserRegTip";
    /**
     * 试玩用户绑定提示
     */
    private static final String TRIAL_USER_BIND_TIP = "GJ_TryUserBindTip";


    /**
     * 实名验证,在注册之后
     */
    private static final String REAL_NAME_REGISTER = "RealNameAuthentAfterRegister1";

    /**
     * 实名验证,在登录之后
     */
    private static final String REAL_NAME_LOGIN = "RealNameAuthentAfterLogin1";

    /**
     * Read as an int switch by showUserProtocolURL; USER_PROTOCOL_URL below holds the address
     * itself.
     */
    private static final String SHOW_USER_PROTOCOL_URL = "ShowUserProtocolURL";
    /**
     * 用户协议
     */
    private static final String USER_PROTOCOL_URL = "UserProtocolURL";

    private static final String USER_PROTOCOL_VER = "UserProtocolVer";

    /**
     * 隐私政策
     */
    private static final String PRI_POLICY_URL = "PrivacyPolicyURL";

    /**
     * 公告
     */
    private static final String SCROLL_NEWS = "ScrollNews";

    /**
     * 客服链接
     */
    private static final String SERVICE_URL = "ServiceURL";
}
