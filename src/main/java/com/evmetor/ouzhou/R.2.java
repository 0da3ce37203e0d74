package com.evmetor.ouzhou;

/* compiled from: R.java */
public final class R {

    /* compiled from: R.java */
    public static final class mipmap {
        public static final int ic_launcher = 2131689492;
        public static final int ic_launcher_round = 2131689493;

        private mipmap() {
        }
    }

    /* compiled from: R.java */
    public static final class string {
        public static final int Q1_ADJUST_LINK_TOKEN = 2131886658;
        public static final int Q1_BC_ADJUST_APP_TOKEN = 2131886081;
        public static final int Q1_BC_ADJUST_BACKTO_THINKING = 2131886082;
        public static final int Q1_BC_ADJUST_ENVIRONMENT = 2131886083;
        public static final int Q1_BC_ADJUST_INSTALL_STATE = 2131886084;
        public static final int Q1_BC_ADJUST_META_APP_ID = 2131886663;
        public static final int Q1_BC_ADJUST_OPEN_OAID = 2131886664;
        public static final int Q1_BC_ADJUST_UUID_CALLBACK = 2131886085;
        public static final int Q1_BC_ADJUST_WAIT_CMP = 2131886666;
        public static final int Q1_BC_AIHELP_APP_APPID = 2131886086;
        public static final int Q1_BC_AIHELP_APP_DOMAIN = 2131886087;
        public static final int Q1_BC_AIHELP_APP_KEY = 2131886088;
        public static final int Q1_BC_AIHELP_APP_USER_MAINLAND = 2131886089;
        public static final int Q1_BC_APPSFLYER_DEV_KEY = 2131886671;
        public static final int Q1_BC_FACEBOOKCONTENTPROVIDER_AUTHORITIES = 2131886090;
        public static final int Q1_BC_FACEBOOK_APP_ID = 2131886091;
        public static final int Q1_BC_FACEBOOK_CLIENT_TOKEN = 2131886092;
        public static final int Q1_BC_FACEBOOK_FRIEND = 2131886675;
        public static final int Q1_BC_FACEBOOK_LOGIN_PROTOCOL_SCHMEM = 2131886093;
        public static final int Q1_BC_FIREBASE_CLEAN_PUSH = 2131886677;
        public static final int Q1_BC_FIREBASE_WAIT_CMP = 2131886678;
        public static final int Q1_BC_GOOGLE_ADMOB_WAIT_CMP = 2131886679;
        public static final int Q1_BC_GOOGLE_PLAY_CLIENT_ID = 2131886094;
        public static final int Q1_BC_GOOGLE_POINTS_PRODUCT_END = 2131886681;
        public static final int Q1_BC_Q1_PRIVACY_POLICY = 2131886682;
        public static final int Q1_BC_THINKING_APPID = 2131886095;
        public static final int Q1_BC_THINKING_URL = 2131886097;
        public static final int Q1_BC_TIKTOK_APP_ID = 2131886686;
        public static final int Q1_BC_TIKTOK_ID = 2131886687;
        public static final int Q1_BC_TWITTER_CLIENT_ID = 2131886688;
        public static final int Q1_BC_TWITTER_CONSUMER_KEY = 2131886689;
        public static final int Q1_BC_TWITTER_CONSUMER_SECRET = 2131886690;
        public static final int Q1_BC_USER_PROTOCOL = 2131886691;
        public static final int Q1_GOOGLE_AD_APPLICATION_ID = 2131886692;
        public static final int default_web_client_id = 2131886235;
        public static final int gcm_defaultSenderId = 2131886243;
        public static final int google_api_key = 2131886244;
        public static final int google_app_id = 2131886245;
        public static final int google_crash_reporting_api_key = 2131886246;
        public static final int google_storage_bucket = 2131886275;
        public static final int login_response_success = 2131886361;
        public static final int net_work_error_message = 2131886434;
        public static final int permissions_request_message = 2131886564;
        public static final int project_id = 2131886571;
        public static final int q1_channel_type = 2131886575;

        private string() {
        }
    }

    /* compiled from: R.java */
    public static final class xml {
        public static final int backup_rules = 2132082693;
        public static final int data_extraction_rules = 2132082695;

        private xml() {
        }
    }

    private R() {
    }
}
