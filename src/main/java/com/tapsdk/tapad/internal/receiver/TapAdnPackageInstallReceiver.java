package com.tapsdk.tapad.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tapsdk.tapad.internal.DownloadPresenter;

/**
 * Registered at init for packages added and removed: the banners of that package redraw their
 * button (open instead of download or install, and back).
 */
public class TapAdnPackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            DownloadPresenter.onPackageChanged(intent.getData().getSchemeSpecificPart());
        }
    }
}
