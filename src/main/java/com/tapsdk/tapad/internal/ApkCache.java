package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * Where the advertised app's APK is kept once downloaded: the app's cache, one file per package.
 */
public class ApkCache {
    public static File getApkFile(Context context, AdInfo adInfo) {
        return new File(new File(context.getCacheDir(), "tapad_apk"), adInfo.materialInfo.packageName + ".apk");
    }
}
