/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): answers synchronously from its input. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
