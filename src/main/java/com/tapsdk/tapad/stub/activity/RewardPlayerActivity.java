/*
 * Plays a cached reward video and turns player events into listener callbacks. It reads the ad,
 * its request and a listener id from the intent, starts playback, and reports show, completion
 * with a reward, error, skip and close. Completion, error and skip each swap the skip control for
 * the close control. Only the close control or Back finish the activity, and both report the close
 * first. Every callback is null-checked, so without a listener the player runs with no reporting.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.data.AdMaterialProcessor;
import com.tapsdk.tapad.internal.RewardCallbackRegistry;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Plays a reward video ad from the cache. The intent brings the ad ("data"), its request
 * ("request") and the id of the listener in RewardCallbackRegistry ("c_id"); without a listener
 * the video plays unheard.
 */
abstract class RewardPlayerActivity extends Activity {
    private RewardCallbackRegistry.RewardVideoEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tapad_activity_reward_video);
        AdInfo adInfo = getIntent().getParcelableExtra("data");
        final AdRequest request = getIntent().getParcelableExtra("request");
        // Integer.MIN_VALUE is used when the intent carries no c_id; whatever the registry returns
        // is null-checked at each use below.
        listener = RewardCallbackRegistry.get(getIntent().getIntExtra("c_id", Integer.MIN_VALUE));
        final VideoView videoView = findViewById(R.id.tapadRewardVideoView);
        final View skip = findViewById(R.id.tapadRewardSkipTextView);
        final View close = findViewById(R.id.tapadRewardCloseTextView);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showClose(skip, close);
                if (listener != null) {
                    listener.onVideoComplete();
                    // Completion always reports a verified reward, using the amount and name
                    // carried by the request extra.
                    listener.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "");
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showClose(skip, close);
                if (listener != null) {
                    listener.onVideoError();
                }
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener afterwards.
                return true;
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is released before the controls switch, so no completion or reward
                // follows a skip.
                videoView.stopPlayback();
                showClose(skip, close);
                if (listener != null) {
                    listener.onSkippedVideo();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // Plays from the local file that AdMaterialProcessor.getVideoFile gives for this ad, not
        // from the ad's video URL.
        videoView.setVideoPath(AdMaterialProcessor.getVideoFile(this, adInfo).getPath());
        videoView.start();
        if (listener != null) {
            // Reported right after start(), ahead of any completion, error or skip callback.
            listener.onAdShow();
        }
    }

    /** Back ends the player as its close control does. */
    @Override
    public void onBackPressed() {
        closeAd();
    }

    private void closeAd() {
        if (listener != null) {
            listener.onAdClose();
        }
        finish();
    }

    /**
     * Once skip is hidden, close and Back are the only ways out of the player.
     */
    private static void showClose(View skip, View close) {
        skip.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
    }
}
