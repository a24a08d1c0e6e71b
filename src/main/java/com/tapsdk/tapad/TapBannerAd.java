package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

public interface TapBannerAd {
    void dispose();

    View getBannerView();

    void setBannerInteractionListener(BannerInteractionListener bannerInteractionListener);

    /**
     * Shows the banner in the given activity using the given width and height.
     */
    void show(Activity activity,int width,int height);

    interface BannerInteractionListener{
        void onAdClick();
        void onAdClose();
        void onDownloadClick();
    }
}
