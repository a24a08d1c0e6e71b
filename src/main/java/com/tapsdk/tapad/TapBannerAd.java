package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

public interface TapBannerAd {
    void dispose();

    View getBannerView();

    void setBannerInteractionListener(BannerInteractionListener bannerInteractionListener);

    /**
     * Shows the banner in the given activity, at the top for position 0 and at the bottom
     * otherwise, with padding as its margin from that edge.
     */
    void show(Activity activity,int position,int padding);

    interface BannerInteractionListener{
        void onAdClick();
        void onAdClose();
        void onDownloadClick();
    }
}
