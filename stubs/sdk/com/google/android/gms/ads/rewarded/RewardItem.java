// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): a granted reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
