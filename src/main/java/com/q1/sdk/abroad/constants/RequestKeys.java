package com.q1.sdk.abroad.constants;

/**
 * 请求字段
 */
public class RequestKeys {
    /** 语言 */
    public final static String LANGUAGE = "Language";
    /** 广告需要 */
    public final static String IsAD = "IsAD";
    /** 用户id */
    public final static String USER_ID = "UserID";
    /** 游戏id */
    public final static String APP_ID = "GameID";
    /** appkey */
    public final static String APP_KEY = "appkey";
    /** sdk类型 */
    public final static String SDK_TYPE = "sdktype";
    /** PID */
    public final static String PID = "PID";
    /** sdk版本 */
    public final static String SDK_VERSION = "sdk_version";
    /** RADID 激活送礼包 */
    public final static String RADID   = "Radid";
    /**登录方式 */
    public final static String LOGIN_PID = "pid";
    /** 密码 */
    public final static String PWD = "Password";
    /** scene_name 统计场景值 */
    public final static String SCENE_NAME   = "SceneName";
    /** 数字签名 */
    public final static String MD5 = "sign";
    /** 礼包功能rsid */
    public final  static  String RSID = "Rsid";


    /** appId */
    public final static String APPID   = "appId";

    /** Puid */
    public final static String PUID   = "Puid";

    //email
    /** email */
    public final static String EMAIL   = "email";
    /** sdkver */
    public final static String SDK_VER   = "sdkver";
    /** clienttype */
    public final static String CLIENTTYPE   = "clienttype";
    /** isbindemail */
    public final static String EMAIL_BINDED   = "isbindemail";
    /** isbindphone */
    public final static String PHONE_BINDED   = "isbindphone";
    /** emailtitle */
    public final static String EMAIL_TITLE   = "emailtitle";
    /** emailbody */
    public final static String EMAIL_BODY   = "emailbody";
    /** username */
    public final static String USER_NAME   = "username";
    /** UUID */
    public final static String UUID   = "UUID";
    /** Userbind */
    public final static String BIND   = "Userbind";
    /** canbind */
    public final static String CANBIND   = "canbind";
    /** isEmulator */
    public final static String IS_Emulator   = "isEmulator";

    //email 多等级
    /** code */
    public final static String CODE   = "code";
    /** message */
    public final static String MESSAGE   = "message";
    /** session */
    public final static String SESSION   = "session";
    /** sign */
    public final static String SIGN   = "sign";

    /** ver */
    public final static String VERSION   = "version";
    /** IDCardNO */
    public final static String ID_CARD_NO   = "IDCardNO";
    /** time */
    public final static String TIME   = "time";
    /** encryptflag */
    public final static String ENCRYPTFLAG   = "encryptflag";
    /** 请求体KEY */
    public final static String BODY   = "body";
    /** verifyCode */
    public final static String CAPTCHA   = "verifyCode";
    /** timestamp */
    public final static String TIMESTAMP   = "timestamp";
    //send email
    /** type */
    public final static String TYPE   = "type";
    /** user */
    public final static String USER   = "user";

    //绑定手机
    /** phoneNumber */
    public final static String PHONE   = "phoneNumber";
    //修改密码
    /** oldpassword */
    public final static String OLD_PWD   = "oldpassword";
    /** newpassword */
    public final static String NEW_PWD   = "newpassword";
    /** 是否试玩 */
    public final static String TRIAL   = "istry";
    /** 是否非儿童 */
    public final static String NON_KID   = "non_kid";
    /** inviteCode */
    public final static String RECOMMENDER_ID = "recommendUserId";
}
