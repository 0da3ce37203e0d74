package com.evmetor.ouzhou;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131623941;
        public static int ic_launcher_round = 2131623967;
        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951619;
        public static int data_extraction_rules = 2131951621;
        private xml() {}
    }

    public static final class string {
        private string() {}

        public static int Q1_BC_USER_PROTOCOL = 2131755595;
        public static int q1_channel_type = 2131755470;
        public static int Q1_BC_Q1_PRIVACY_POLICY = 2131755586;
        public static int Q1_BC_TIKTOK_APP_ID = 2131755590;
        public static int Q1_BC_TIKTOK_ID = 2131755591;
        public static int Q1_BC_TWITTER_CLIENT_ID = 2131755592;
        public static int Q1_BC_TWITTER_CONSUMER_KEY = 2131755593;
        public static int Q1_BC_TWITTER_CONSUMER_SECRET = 2131755594;
        public static int Q1_BC_AIHELP_APP_APPID = 2131755014;
        public static int Q1_BC_AIHELP_APP_DOMAIN = 2131755015;
        public static int Q1_BC_AIHELP_APP_KEY = 2131755016;
        public static int Q1_BC_AIHELP_APP_USER_MAINLAND = 2131755017;
        public static int Q1_GOOGLE_AD_APPLICATION_ID = 2131755597;
        public static int Q1_ADJUST_LINK_TOKEN = 2131755561;
        public static int Q1_BC_ADJUST_APP_TOKEN = 2131755009;
        public static int Q1_BC_ADJUST_BACKTO_THINKING = 2131755010;
        public static int Q1_BC_ADJUST_ENVIRONMENT = 2131755011;
        public static int Q1_BC_ADJUST_UUID_CALLBACK = 2131755013;
        public static int Q1_BC_ADJUST_INSTALL_STATE = 2131755012;
        public static int Q1_BC_ADJUST_META_APP_ID = 2131755566;
        public static int Q1_BC_ADJUST_OPEN_OAID = 2131755567;

        public static int Q1_BC_THINKING_APPID = 2131755023;
        public static int Q1_BC_THINKING_URL = 2131755025;

        public static int Q1_BC_ADJUST_WAIT_CMP = 2131755569;
        public static int Q1_BC_ADJUST_WAIT_CMP_TO_INIT = 2131755570;

        public static int Q1_BC_FACEBOOK_LOGIN_PROTOCOL_SCHMEM = 2131755021;
        public static int Q1_BC_FACEBOOKCONTENTPROVIDER_AUTHORITIES = 2131755018;
        public static int Q1_BC_FACEBOOK_APP_ID = 2131755019;
        public static int Q1_BC_FACEBOOK_CLIENT_TOKEN = 2131755020;
        public static int Q1_BC_FACEBOOK_FRIEND = 2131755579;

        public static int Q1_BC_GOOGLE_ADMOB_WAIT_CMP = 2131755583;
        public static int Q1_BC_GOOGLE_PLAY_CLIENT_ID = 2131755022;
        public static int Q1_BC_GOOGLE_POINTS_PRODUCT_END = 2131755585;
        public static int Q1_BC_FIREBASE_CLEAN_PUSH = 2131755581;
        public static int Q1_BC_FIREBASE_WAIT_CMP = 2131755582;
        public static int Q1_BC_APPSFLYER_DEV_KEY = 2131755575;

        public static int default_web_client_id = 2131755110;
        public static int gcm_defaultSenderId = 2131755118;
        public static int google_api_key = 2131755119;
        public static int google_app_id = 2131755120;
        public static int google_crash_reporting_api_key = 2131755121;
        public static int google_storage_bucket = 2131755150;
        public static int project_id = 2131755466;

        public static int net_work_error_message = 2131755329;
        public static int login_response_success = 2131755256;

        public static int permissions_request_message = 2131755459;
    }
}
