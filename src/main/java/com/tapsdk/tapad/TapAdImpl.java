package com.tapsdk.tapad;

import android.content.Context;

/**
 * Keeps the application context for the ads code (repositories, caches) and starts the setup.
 */
public class TapAdImpl implements ITapAd {
    @Override
    public void init(Context context, TapAdConfig tapAdConfig) {
        AppContextHolder.initAppContext(context);
        TapAdManager.get().init(context, tapAdConfig);
    }
}
