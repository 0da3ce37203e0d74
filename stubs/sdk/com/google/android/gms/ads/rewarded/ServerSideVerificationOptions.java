/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): answers synchronously from its input. */
package com.google.android.gms.ads.rewarded;

/**
 * Keeps only custom data, unlike the Google Mobile Ads class, which also takes a user id.
 */
public class ServerSideVerificationOptions {
    private final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public static final class Builder {
        private String customData = "";

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
