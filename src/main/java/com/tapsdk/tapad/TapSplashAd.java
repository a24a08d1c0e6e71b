/*
 * Represents a loaded splash ad with an expiration timestamp that can be shown directly or as a
 * view, reporting time-over and skip.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

public interface TapSplashAd {

    void dispose();

    long getExpirationTimestamp();

    View getSplashView(Activity activity);

    void setSplashInteractionListener(AdInteractionListener listener);

    void show(Activity activity);

    interface AdInteractionListener {
        void onAdTimeOver();

        void onAdSkip();
    }
}
