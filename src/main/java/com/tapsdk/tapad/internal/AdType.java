package com.tapsdk.tapad.internal;

/**
 * The kinds of ad a space serves; value is the type the ad server is asked for.
 */
public enum AdType {
    Banner(1), SplashAd(2), RewardedAd(3);

    public final int value;

    AdType(int value) {
        this.value = value;
    }
}
