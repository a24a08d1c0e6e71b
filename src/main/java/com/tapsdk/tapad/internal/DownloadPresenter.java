/*
 * Each presenter tracks one ad's APK download for one banner view and redraws that view on every
 * change. dispatch runs on the main thread and does one of three things: starts a download on a
 * new thread unless one is running, launches the installer on the cached file, or detaches. Worker
 * progress is posted back, so state and progress are written only on the main thread. A weakly
 * held static set of live presenters lets package broadcasts redraw the banners of that app.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.data.AdHttp;
import com.tapsdk.tapad.internal.ui.views.banner.BottomBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.RightBannerView;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Download state of the advertised app behind one banner view. Actions arrive on the main thread;
 * the APK is fetched on a background thread and every change redraws the view on the main thread,
 * until the view is detached.
 */
public class DownloadPresenter {
    public enum DownloadState {DEFAULT, STARTED, ERROR, COMPLETED}

    static final String APK_MIME = "application/vnd.android.package-archive";

    /** Banners still attached, so a package change can redraw them. Main thread only. */
    private static final Set<DownloadPresenter> LIVE = Collections.newSetFromMap(new WeakHashMap<DownloadPresenter, Boolean>());

    private final Context context;
    private final AdInfo adInfo;
    private final Runnable redraw;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set once by DetachAction and never cleared. Later redraws are dropped, but a running
     * download still finishes and updates state.
     */
    private boolean detached;
    private DownloadState state = DownloadState.DEFAULT;
    private int progress;

    public DownloadPresenter(final RightBannerView view, AdInfo adInfo) {
        this(view, adInfo, new Runnable() {
            @Override
            public void run() {
                view.updateInteractionLayout();
            }
        });
    }

    public DownloadPresenter(final BottomBannerView view, AdInfo adInfo) {
        this(view, adInfo, new Runnable() {
            @Override
            public void run() {
                view.updateInteractionLayout();
            }
        });
    }

    /**
     * The application context is kept for the cache dir and for launching the installer. Adding to
     * LIVE here keeps the presenter reachable for package redraws from creation until a
     * DetachAction.
     */
    private DownloadPresenter(View view, AdInfo adInfo, Runnable redraw) {
        this.context = view.getContext().getApplicationContext();
        this.adInfo = adInfo;
        this.redraw = redraw;
        LIVE.add(this);
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void dispatch(Object action) {
        if (action instanceof DetachAction) {
            detached = true;
            LIVE.remove(this);
        } else if (action instanceof InstallApkAction) {
            File apk = ApkCache.getApkFile(context, ((InstallApkAction) action).adInfo);
            // FLAG_ACTIVITY_NEW_TASK is needed because an application context, not an Activity,
            // starts the installer; a launch failure is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), APK_MIME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                TapADLogger.e("install failed: " + e);
            }
        } else if (action instanceof AdAction && state != DownloadState.STARTED) {
            download(((AdAction) action).adInfo);
        }
    }

    /** Redraws the live banners that advertise the package. */
    public static void onPackageChanged(String packageName) {
        // Iterates over a copy, since a redraw could lead to a detach that removes from LIVE
        // during the loop.
        for (DownloadPresenter presenter : new ArrayList<>(LIVE)) {
            if (packageName.equals(presenter.adInfo.materialInfo.packageName)) {
                presenter.redraw();
            }
        }
    }

    private void download(final AdInfo ad) {
        // State changes before the thread starts, so a second dispatch right after already sees
        // STARTED.
        state = DownloadState.STARTED;
        progress = 0;
        redraw();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = ApkCache.getApkFile(context, ad);
                try {
                    apk.getParentFile().mkdirs();
                    AdHttp.download(ad.materialInfo.downloadUrl, apk, new AdHttp.Progress() {
                        @Override
                        public void onProgress(int percent) {
                            post(DownloadState.STARTED, percent);
                        }
                    });
                    // The main handler runs posts in order, so COMPLETED comes after every
                    // progress post.
                    post(DownloadState.COMPLETED, 100);
                } catch (Exception e) {
                    TapADLogger.e("apk download failed: " + e);
                    // Any failure ends in ERROR with progress 0, after which a retry starts the
                    // download over.
                    post(DownloadState.ERROR, 0);
                }
            }
        }, "tapad-apk").start();
    }

    private void post(final DownloadState newState, final int newProgress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                progress = newProgress;
                redraw();
            }
        });
    }

    private void redraw() {
        if (!detached) {
            redraw.run();
        }
    }

    /** An action about one ad's app. */
    public abstract static class AdAction {
        final AdInfo adInfo;

        AdAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    public static class StartDownloadAction extends AdAction {
        public StartDownloadAction(AdInfo adInfo) {
            super(adInfo);
        }
    }

    public static class RetryDownloadAction extends AdAction {
        public RetryDownloadAction(AdInfo adInfo) {
            super(adInfo);
        }
    }

    public static class InstallApkAction extends AdAction {
        public InstallApkAction(AdInfo adInfo) {
            super(adInfo);
        }
    }
}
