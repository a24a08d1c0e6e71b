/*
 * Final subscriber of the reward video load chain. It receives the processed AdInfo on the main
 * thread and gives the listener a CachedRewardVideoAd, which keeps this consumer to reach the
 * AdRequest. With a null listener the result is dropped.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.functions.Consumer;

class RewardVideoCachedConsumer implements Consumer<AdInfo> {
    @NonNull
    final TapAdNativeImpl owner;
    @Nullable
    final TapAdNative.RewardVideoAdListener listener;
    @NonNull
    final AdRequest request;

    RewardVideoCachedConsumer(@NonNull TapAdNativeImpl owner, @Nullable TapAdNative.RewardVideoAdListener listener, @NonNull AdRequest request) {
        this.owner = owner;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void accept(AdInfo adInfo) throws Exception {
        if (listener != null) {
            listener.onRewardVideoCached(new CachedRewardVideoAd(this, adInfo));
        }
    }
}
