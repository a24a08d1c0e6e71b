package com.tapsdk.tapad.internal.ui.views.splash;

import android.content.Context;

/**
 * The splash ad of a portrait ad (see SplashView).
 */
public class PortraitSplashView extends SplashView {
    public PortraitSplashView(Context context) {
        super(context);
    }
}
