/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): the signed-in account handed to onLoginResult. */
package com.tanwan.mobile.net.status;

public class TwUserInfo {

    private final String uid;
    private final String token;
    private final String upgrade;

    public TwUserInfo(String uid, String token, String upgrade) {
        this.uid = uid;
        this.token = token;
        this.upgrade = upgrade;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** "1" once the account has been upgraded by binding, else "0". */
    public String getUpgrade() {
        return upgrade;
    }

    public String getWhiteListFlag() {
        return "0";
    }
}
