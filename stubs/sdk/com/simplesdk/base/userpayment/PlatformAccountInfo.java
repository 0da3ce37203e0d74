/* Stand-in for the simplesdk channel SDK (com.simplesdk): one platform (a LOGIN_TYPE name) and whether the game account is linked to it. */
package com.simplesdk.base.userpayment;

public class PlatformAccountInfo {

    private final String platform;
    private final boolean hasLinked;

    public PlatformAccountInfo(String platform, boolean hasLinked) {
        this.platform = platform;
        this.hasLinked = hasLinked;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isHasLinked() {
        return hasLinked;
    }
}
