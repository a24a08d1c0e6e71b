package com.tapsdk.tapad;

import android.content.Context;

/**
 * What TapAdSdk forwards its calls to.
 */
public interface ITapAd {
    void init(Context context, TapAdConfig tapAdConfig);
}
