// A stand-in for the Google Mobile Ads SDK (an ad service that can't be had here),
// with only the members the app calls; no network.
package com.google.android.gms.ads.reward;

/** The reward handed to {@link RewardedVideoAdListener#onRewarded}; the app reads nothing from it. */
public interface RewardItem {
}
