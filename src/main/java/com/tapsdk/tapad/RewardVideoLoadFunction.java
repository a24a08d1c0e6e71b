/*
 * Pass-through map step in the reward video chain, run on the main thread before material
 * processing. It notifies the listener with a LoadedRewardVideoAd and returns the same AdInfo so
 * processing continues. A null listener skips only the notification.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.functions.Function;

class RewardVideoLoadFunction implements Function<AdInfo, AdInfo> {
    @NonNull
    final TapAdNativeImpl owner;
    @Nullable
    final TapAdNative.RewardVideoAdListener listener;
    @NonNull
    final AdRequest request;

    RewardVideoLoadFunction(@NonNull TapAdNativeImpl owner, @Nullable TapAdNative.RewardVideoAdListener listener, @NonNull AdRequest request) {
        this.owner = owner;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public AdInfo apply(AdInfo adInfo) throws Exception {
        if (listener != null) {
            listener.onRewardVideoAdLoad(new LoadedRewardVideoAd(this, adInfo));
        }
        return adInfo;
    }
}
