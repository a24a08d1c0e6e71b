/*
 * Forwards events from the stub activity, delivered through RewardCallbackRegistry, to the
 * listener of a CachedRewardVideoAd. Each handler reads ad.listener when the event arrives. A
 * listener set after show still gets events, and once dispose clears it, events are dropped
 * without error.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.internal.RewardCallbackRegistry;

class CachedRewardVideoCallback implements RewardCallbackRegistry.RewardVideoEventListener {
    @NonNull
    final CachedRewardVideoAd ad;

    CachedRewardVideoCallback(@NonNull CachedRewardVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClose() {
        // The null check covers both a listener never set and an ad already disposed.
        if (ad.listener != null) {
            ad.listener.onAdClose();
        }
    }

    @Override
    public void onAdShow() {
        if (ad.listener != null) {
            ad.listener.onAdShow();
        }
    }

    @Override
    public void onRewardVerify(boolean isRewardValid, int amount, String rewardName, int code, String msg) {
        if (ad.listener != null) {
            ad.listener.onRewardVerify(isRewardValid, amount, rewardName, code, msg);
        }
    }

    @Override
    public void onSkippedVideo() {
        if (ad.listener != null) {
            ad.listener.onSkippedVideo();
        }
    }

    @Override
    public void onVideoComplete() {
        if (ad.listener != null) {
            ad.listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (ad.listener != null) {
            ad.listener.onVideoError();
        }
    }
}
