package com.tapsdk.tapad.data;

import android.content.Context;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Puts an ad's video and images into the app's cache dir before the ad is shown.
 */
public class AdMaterialProcessor {

    /**
     * Emits the ad once its materials are on disk; a failed download ends in an error.
     * Files already there are not fetched again.
     */
    public Observable<AdInfo> process(final AdInfo adInfo) {
        return Observable.fromCallable(new Callable<AdInfo>() {
            @Override
            public AdInfo call() throws Exception {
                Context context = AppContextHolder.APP_CONTEXT;
                if (adInfo.materialInfo.videoInfo != null) {
                    fetch(adInfo.materialInfo.videoInfo.videoUrl, getVideoFile(context, adInfo));
                }
                for (AdInfo.ImageInfo imageInfo : adInfo.materialInfo.imageInfoList) {
                    fetch(imageInfo.imageUrl, getMaterialFile(context, imageInfo.imageUrl));
                }
                return adInfo;
            }
        });
    }

    /**
     * Where the ad's video is cached; null for an ad without a video.
     */
    public static File getVideoFile(Context context, AdInfo adInfo) {
        AdInfo.VideoInfo videoInfo = adInfo.materialInfo.videoInfo;
        return videoInfo == null ? null : getMaterialFile(context, videoInfo.videoUrl);
    }

    /**
     * Where the material of this URL is cached.
     */
    public static File getMaterialFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "tapad_materials");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    private static void fetch(String url, File file) throws Exception {
        if (url.length() > 0 && !file.exists()) {
            AdHttp.download(url, file, null);
        }
    }
}
