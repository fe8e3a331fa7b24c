// A stand-in for the Google Mobile Ads SDK (an ad service that can't be had here),
// with only the members the app calls; no network.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video: it loads at once (an empty ad unit id fails to load, as an invalid request), and showing it
 * plays through to the reward and closes.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void loadAd(final String adUnitId, AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any nonempty id loads, unlike the real SDK.
                loaded = !adUnitId.isEmpty();
                if (listener != null && loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(1);
                }
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always rewards; the real SDK rewards only a video watched through.
                    listener.onRewarded(new RewardItem() {
                    });
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
