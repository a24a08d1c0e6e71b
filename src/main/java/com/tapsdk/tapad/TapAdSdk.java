/*
 * Static entry point that forwards initialization to a single shared ITapAd implementation.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {

    private static ITapAd tapAd = new TapAdImpl();

    public static void init(Context context, TapAdConfig tapAdConfig) {
        tapAd.init(context, tapAdConfig);
    }
}
