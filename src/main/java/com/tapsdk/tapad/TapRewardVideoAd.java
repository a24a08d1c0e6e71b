/*
 * Represents a loaded reward video shown in an activity, reporting playback and reward events to
 * its interaction listener; onRewardVerify passes a verified flag, amount, name, error code and
 * message.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public interface TapRewardVideoAd {

    void dispose();


    void setRewardAdInteractionListener(RewardAdInteractionListener listener);


    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                            int errorCode, String errorMsg);

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
        void onAdClose();
    }
}
