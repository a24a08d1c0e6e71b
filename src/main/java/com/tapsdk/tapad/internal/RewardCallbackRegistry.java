package com.tapsdk.tapad.internal;

import android.util.SparseArray;

/**
 * Hands the events of the reward video player back to the ad that started it. The ad registers
 * its listener under an id that travels to the player as "c_id".
 */
public class RewardCallbackRegistry {
    private static final SparseArray<RewardVideoEventListener> listeners = new SparseArray<>();

    public static synchronized void register(int id, RewardVideoEventListener listener) {
        listeners.put(id, listener);
    }

    public static synchronized void unregister(int id) {
        listeners.remove(id);
    }

    public static synchronized RewardVideoEventListener get(int id) {
        return listeners.get(id);
    }

    public interface RewardVideoEventListener {
        void onAdShow();

        void onAdClose();

        void onRewardVerify(boolean isRewardValid, int amount, String rewardName, int code, String msg);

        void onSkippedVideo();

        void onVideoComplete();

        void onVideoError();
    }
}
