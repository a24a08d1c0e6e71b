package com.tapsdk.tapad.internal.ui.views.splash;

import android.content.Context;

/**
 * The splash ad of a landscape ad (see SplashView).
 */
public class LandscapeSplashView extends SplashView {
    public LandscapeSplashView(Context context) {
        super(context);
    }
}
