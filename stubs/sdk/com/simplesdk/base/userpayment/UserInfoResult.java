/* Stand-in for the simplesdk channel SDK (com.simplesdk): the platforms of the signed-in game account. */
package com.simplesdk.base.userpayment;

import java.util.List;

public class UserInfoResult {

    private final List<PlatformAccountInfo> loginInfo;

    public UserInfoResult(List<PlatformAccountInfo> loginInfo) {
        this.loginInfo = loginInfo;
    }

    public List<PlatformAccountInfo> getLoginInfo() {
        return loginInfo;
    }
}
