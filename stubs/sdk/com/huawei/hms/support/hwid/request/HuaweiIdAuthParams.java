/* Stand-in for Huawei ID sign-in (com.huawei.hms.support.hwid.request): what a sign-in asks for. */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {

    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false);

    private final boolean idToken;

    HuaweiIdAuthParams(boolean idToken) {
        this.idToken = idToken;
    }

    /** Whether the sign-in returns an id token. */
    public boolean isIdToken() {
        return idToken;
    }
}
