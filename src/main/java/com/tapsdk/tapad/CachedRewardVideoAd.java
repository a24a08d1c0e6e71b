/*
 * Reward video ad delivered once its material has been processed; showing it opens a full-screen
 * stub activity whose events come back through RewardCallbackRegistry. showRewardVideoAd registers
 * a CachedRewardVideoCallback under an int id and puts the id, the AdInfo and the consumer's
 * AdRequest in the intent extras. The callback forwards each event to whatever listener this ad
 * holds at that moment. dispose clears the listener and unregisters the id.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.RewardCallbackRegistry;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

class CachedRewardVideoAd implements TapRewardVideoAd {
    @Nullable
    TapRewardVideoAd.RewardAdInteractionListener listener;
    @NonNull
    final RewardVideoCachedConsumer consumer;
    @NonNull
    final AdInfo info;

    /**
     * Id the callback was registered under; Integer.MIN_VALUE means nothing has been registered.
     */
    private int callbackId;

    CachedRewardVideoAd(@NonNull RewardVideoCachedConsumer consumer, @NonNull AdInfo info) {
        this.consumer = consumer;
        this.info = info;
        this.callbackId = Integer.MIN_VALUE;
    }

    @Override
    public void dispose() {
        this.listener = null;
        // Skipped when show never registered a callback.
        if (callbackId != Integer.MIN_VALUE) {
            RewardCallbackRegistry.unregister(callbackId);
        }
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Orientation 1 selects the landscape stub activity; every other value selects portrait.
        Intent intent = new Intent(activity,
                (info.orientation == 1) ? Stub_Standard_Landscape_Activity.class : Stub_Standard_Portrait_Activity.class
        );
        CachedRewardVideoCallback callback = new CachedRewardVideoCallback(this);

        Bundle bundle = new Bundle();
        // MIN_VALUE is the unregistered marker, so a callback whose hash equals it is not
        // registered and no c_id extra is sent.
        if (callback.hashCode() != Integer.MIN_VALUE) {
            callbackId = callback.hashCode();
            RewardCallbackRegistry.register(callbackId, callback);
            TapADLogger.d("input callbackId:" + callbackId);
            bundle.putInt("c_id", callbackId);
        }
        bundle.putParcelable("data", info);
        bundle.putParcelable("request", consumer.request);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
