// Stand-in for the Google Mobile Ads SDK (ad service): SDK start-up and the rewarded video ad factory.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static boolean sInitialized = false;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }

    /** Read-only view for tests: whether {@link #initialize} has been called in this process. */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /** @return a new rewarded video ad for {@code context}. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
