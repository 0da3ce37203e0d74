/*
 * Collects the key names under which stored values are saved and read back: tokens, user and role
 * ids, start count, login platform, policy and auth state. Each constant names one stored value.
 * Most keys begin with q1_, but retryCode, logoutAccountUrl, twitterV2CONTROL, twitterV2URL and
 * cb_pri_policy do not.
 */
package com.q1.sdk.abroad.constants;

/**
 * SP常量类
 */
public class SpConstants {
    /** 阅读隐私政策 */
    public static final String SP_NAME_PRI_POLICY = "q1_pri_policy";
    /** 数据存储 */
    public static final String SP_NAME_ACCESSTOKEN = "q1_access_token";
    /**
     * Access and refresh tokens use separate keys, so writing one leaves the other unchanged.
     */
    public static final String SP_NAME_REFRESHTOKEN = "q1_refresh_token";
    public static final String SP_NAME_USER_ID = "q1_user_id";
    public static final String SP_NAME_FIREBASE_TOKEN = "q1_firebase_token";
    public static final String SP_NAME_THINKING_DEBUG = "q1_thinking_debug";
    public static final String SP_NAME_DEBUG = "q1_debug";
    public static final String SP_NAME_ROLE_ID = "q1_role_id";
    /**
     * The stored key is "q1_start_num", which differs from ReportConstants.STARTNUM ("startNum")
     * even though both concern a start count.
     */
    public static final String SP_NAME_START_NUM = "q1_start_num";
    public static final String SP_NAME_OPEN_INFO = "q1_open_info";
    public static final String SP_NAME_LATEST_LOGIN_PLATFORM = "q1_latest_login_platform";
    public static final String SP_NAME_USER_TYPE_LIST = "q1_user_type_list";
    /**
     * The field drops the NAME part used by the others, and its value is "q1_is_simulator".
     */
    public static final String SP_DEVICE_ISSIMULATOR = "q1_is_simulator";
    /** 缓存上次登录时间 */
    public static final String SP_NAME_LOGIN_TIME = "q1_login_time";
    // 首次启动
    public static final String SP_NAME_FIRST_TIME_START = "q1_first_time_start";

    /** 是否试玩 */
    public static final String SP_NAME_TRIAL = "q1_trial";

    /** 缓存邮箱 */
    public static final String SP_NAME_EMAIL = "q1_email";

    /** 缓存重试码 */
    public static final String SP_NAME_RETRYCODE = "retryCode";

    /** 缓存登出链接 */
    public static final String SP_NAME_LOGOUTACCOUNTURL = "logoutAccountUrl";

    // 当前user checkid
    public static final String SP_NAME_CHECKID = "q1_checkid";

    // twitter2.0流程控制
    public static final String SP_NAME_TWITTER_V2_CONTROL = "twitterV2CONTROL";
    // twitter2.0链接
    public static final String SP_NAME_TWITTER_V2_URL = "twitterV2URL";

    //隐私政策
    public static final String SP_NAME_PRI_POLICY_VER = "q1_pri_policy_ver";

    // 隐私政策
    public static final String SP_NAME_CB_PRI_POLICY = "cb_pri_policy";

    /** 是否需要实名认证 */
    public static final String SP_NAME_NEED_ID_AUTH = "q1_need_id_auth";

    /** 实名认证状态 */
    public static final String SP_NAME_ID_AUTH_STATUS = "q1_id_auth_status";

}
