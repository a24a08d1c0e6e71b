/*
 * Declares the ad loader returned by TapAdManager.createAdNative, with one load method per ad
 * format; each reports through its own listener, which extends AdLoadListener and receives the
 * loaded ad or an error code and message. Pair each instance with TapAdManager.releaseAdNative to
 * drop it from the manager's set.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.AdLoadListener;

public interface TapAdNative {
    void dispose();

    void loadSplashAd(AdRequest adRequest, SplashAdListener splashAdListener);

    void loadBannerAd(AdRequest adRequest, BannerAdListener bannerAdListener);


    void loadRewardVideoAd(AdRequest adRequest, RewardVideoAdListener rewardVideoAdListener);



    interface RewardVideoAdListener extends AdLoadListener {

        void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd);


        void onRewardVideoCached(TapRewardVideoAd ad);

        @Override
        void onError(int code, String message);
    }

    interface SplashAdListener extends AdLoadListener {

        void onSplashAdLoad(TapSplashAd tapSplashAd);

        @Override
        void onError(int code, String message);

    }

    interface BannerAdListener extends AdLoadListener {
        void onBannerAdLoad(TapBannerAd tapBannerAd);

        @Override
        void onError(int code, String message);
    }
}
