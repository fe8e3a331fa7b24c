// A stand-in for the Google Mobile Ads SDK (an ad service that can't be had here),
// with only the members the app calls; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Entry point that hands out rewarded video ads. */
public class MobileAds {
    private MobileAds() {
    }

    /**
     * Fresh instance per call, unlike the SDK's singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
