/*
 * The countdown runs on a main-thread handler: each tick lowers remaining by one and reposts
 * itself a second later until zero. Attaching the view starts or resumes the count, and detaching
 * pauses it.
 */
package com.tapsdk.tapad.internal.ui.views.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * A full-screen splash ad: its first image, and a skip button counting down the seconds while the
 * view is on screen. Skip reports onAdSkip, the end of the count onAdTimeOver; the listener may be
 * null.
 */
class SplashView extends RelativeLayout {
    static final int SECONDS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView skipTextView;
    private TapSplashAd.AdInteractionListener listener;
    /**
     * Zero marks the ad as finished, so a later attach does not restart the count.
     */
    private int remaining = SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Pre-decrement: with SECONDS at 5 the button shows 5 at creation, then 4, 3, 2, 1, 0.
            // onAdTimeOver fires on the fifth tick, five seconds after attach.
            showRemaining(--remaining);
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    SplashView(Context context) {
        super(context);
        inflate(context, R.layout.tapad_view_splash, this);
        skipTextView = findViewById(R.id.tapadSplashSkipTextView);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing keeps a reattach from restarting the count, and removing the pending
                // tick keeps onAdTimeOver from also firing.
                remaining = 0;
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        showRemaining(remaining);
    }

    public void config(AdInfo adInfo, TapSplashAd.AdInteractionListener listener) {
        this.listener = listener;
        ImageView imageView = findViewById(R.id.tapadSplashImageView);
        // The context must be an Activity, and the ad needs at least one image; only the first is
        // shown.
        Glide.with((Activity) getContext()).load(adInfo.materialInfo.imageInfoList.get(0).imageUrl).into(imageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (remaining > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pauses with remaining unchanged, so the next attach resumes from there.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void showRemaining(int seconds) {
        skipTextView.setText(getResources().getString(R.string.tapad_splash_skip, seconds));
    }
}
