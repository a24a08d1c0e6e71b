/*
 * Loads banner, reward video and splash ads through AdRepository and turns each result into an ad
 * object passed to the caller's listener. Each load builds an RxJava chain that does repository
 * work on the io scheduler and calls listeners on the main thread. Every subscription goes into
 * one CompositeDisposable, so dispose cancels all pending loads together. Banner and splash views
 * are built from an Activity and added to its window's content FrameLayout. Splash ads are taken
 * only from the cached list, and each splash outcome starts a background fetch that refills that
 * cache.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.data.AdMaterialProcessor;
import com.tapsdk.tapad.data.AdRepository;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.ui.views.banner.BottomBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.RightBannerView;
import com.tapsdk.tapad.internal.ui.views.splash.LandscapeSplashView;
import com.tapsdk.tapad.internal.ui.views.splash.PortraitSplashView;
import com.tapsdk.tapad.model.entities.AdInfo;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TapAdNativeImpl implements TapAdNative {
    /**
     * Held weakly so a pending load does not keep the Context alive; banner show may replace it
     * with the Activity it receives.
     */
    WeakReference<Context> contextRef;
    public final TapAdConfig config;//config

    private BroadcastReceiver broadcastReceiver;

    @NonNull
    private final AdRepository adLoader = new AdRepository();
    @NonNull
    private final AdMaterialProcessor adProcessor = new AdMaterialProcessor();
    /**
     * Holds every load subscription. Once it is disposed, RxJava disposes any disposable added
     * later right away, so loads started after dispose are cancelled at once.
     */
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    public TapAdNativeImpl(Context context, TapAdConfig config) {
        this.contextRef = new WeakReference<>(context);
        this.config = config;
    }

    /**
     * Swallows any Throwable, including the one Android raises for a receiver that was never
     * registered.
     */
    private void unregisterReceiver(@NonNull Context context) {
        try {
            if (broadcastReceiver != null)
                context.unregisterReceiver(broadcastReceiver);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Background fetch that refills the splash cache for a later loadSplashAd; its result and any
     * error are ignored, and the subscription is tracked so dispose can cancel it.
     */
    private void requestSplashAd(AdRequest request) {
        final Disposable disposable = adLoader.fetchAndCacheAds(
                request,
                config,
                AdType.SplashAd
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        //ignore
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //ignore
                    }
                });

        disposables.add(disposable);
    }

    private boolean isAdValid(AdInfo adInfo) {
        return true;
    }

    /**
     * Only the video URL expiry is checked, in epoch seconds, and -1 means no expiry. Missing
     * AdInfo, material or video info counts as not expired. Example: urlExpires 1000 with the
     * clock at 2000 s returns false.
     */
    private boolean isNotExpired(@Nullable AdInfo adInfo) {
        if (adInfo != null && adInfo.materialInfo != null &&
                adInfo.materialInfo.videoInfo != null &&
                adInfo.materialInfo.videoInfo.urlExpires != -1 &&
                adInfo.materialInfo.videoInfo.urlExpires < System.currentTimeMillis() / 1000)
            return false;
        return true;
    }

    /**
     * Assumes imageInfoList is non-null whenever materialInfo is set.
     */
    private boolean hasImages(AdInfo adInfo) {
        return adInfo.materialInfo != null && adInfo.materialInfo.imageInfoList.size() != 0;
    }

    @Override
    public void dispose() {
        // Cancels every pending load and background splash fetch started through this instance.
        disposables.dispose();
    }

    @Override
    public void loadBannerAd(final AdRequest request, final BannerAdListener listener) {
        // A null config reports error 9999 synchronously on the caller's thread and starts no
        // request.
        if (config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }

        // The repository request runs on io. The first returned ad is used, and an empty list
        // fails the chain with "no result", which reaches the error consumer.
        final Disposable disposable = adLoader.requestAds(
                request,
                config,
                AdType.Banner
        ).subscribeOn(Schedulers.io())
                .map(new Function<List<AdInfo>, AdInfo>() {
                    @Override
                    public AdInfo apply(List<AdInfo> adInfos) throws Exception {
                        if (adInfos.size() > 0)
                            return adInfos.get(0);
                        throw new RuntimeException("no result");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdInfo>() {
                    @Override
                    public void accept(final AdInfo adInfo) throws Exception {
                        isAdValid(adInfo);
                        // The banner object keeps adInfo and every view it creates; views are
                        // built on demand, not at load time.
                        listener.onBannerAdLoad(new TapBannerAd() {
                            private BannerInteractionListener interactionListener;
                            // Every view returned by getBannerView, so dispose can detach each
                            // one.
                            List<View> views = new ArrayList<>();

                            @Override
                            public void dispose() {
                                for (View view : this.views) {
                                    if (view.getParent() != null)
                                        ((ViewGroup) view.getParent()).removeView(view);
                                }
                            }

                            @Override
                            public View getBannerView() {
                                // Each call builds and renders a new view with the interaction
                                // listener current at that moment, so set the listener first.
                                // Without an Activity in contextRef the result is null.
                                // Orientation 1 gives a RightBannerView, any other value a
                                // BottomBannerView.
                                View bannerView = null;
                                Context context = contextRef.get();
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    if (adInfo.orientation == 1) {
                                        RightBannerView landscapeBanner = new RightBannerView(activity);
                                        bannerView = landscapeBanner;
                                        landscapeBanner.render(activity, adInfo, new DownloadPresenter(landscapeBanner, adInfo), interactionListener);
                                    } else {
                                        BottomBannerView portraitBanner = new BottomBannerView(activity);
                                        bannerView = portraitBanner;
                                        portraitBanner.render(activity, adInfo, new DownloadPresenter(portraitBanner, adInfo), interactionListener);
                                    }
                                }
                                if (bannerView != null)
                                    views.add(bannerView);
                                return bannerView;
                            }

                            @Override
                            public void setBannerInteractionListener(BannerInteractionListener listener) {
                                this.interactionListener = listener;
                            }

                            @Override
                            public void show(Activity activity, int position, int padding) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                int layoutPos;
                                // Position 0 pins the banner to the top with padding as its top
                                // margin; any other value pins it to the bottom. Example: position
                                // 0 and padding 24 give margins (0, 24, 0, 0) and Gravity.TOP.
                                if (position == 0) {
                                    params.setMargins(0, padding, 0, 0);
                                    layoutPos = Gravity.TOP;
                                } else {
                                    params.setMargins(0, 0, 0, padding);
                                    layoutPos = Gravity.BOTTOM;
                                }
                                params.gravity = layoutPos;
                                // The banner is built from the stored context; when that is gone
                                // or is not an Activity, the Activity given here takes its place.
                                if (!(contextRef.get() instanceof Activity)) {
                                    contextRef = new WeakReference<Context>(activity);
                                }
                                Window window = activity.getWindow();
                                // The view goes into the window's android.R.id.content
                                // FrameLayout, so it overlays the Activity's own layout.
                                FrameLayout contentView = window.getDecorView().findViewById(android.R.id.content);
                                contentView.addView(getBannerView(), params);
                            }
                        });
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A null throwable is reported with an empty message.
                        listener.onError(9999, throwable != null ? throwable.getMessage() : "");
                    }
                });

        disposables.add(disposable);
    }

    @Override
    public void loadRewardVideoAd(final AdRequest request, final RewardVideoAdListener listener) {
        // As with banners, a missing config fails at once with 9999.
        if (config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }

        // Stage order: select and check the ad on io, notify the load on main through
        // RewardVideoLoadFunction, process material on io, then notify on main through
        // RewardVideoCachedConsumer. onRewardVideoAdLoad therefore comes before
        // onRewardVideoCached, and a processing failure reports onError after the load callback
        // has run.
        final Disposable disposable = adLoader.requestAds(
                request,
                config,
                AdType.RewardedAd
        ).map(new Function<List<AdInfo>, AdInfo>() {
                    @Override
                    public AdInfo apply(List<AdInfo> adInfos) throws Exception {
                        // An empty list and an expired first ad both fail with "no result"; later
                        // ads in the list are not tried.
                        if (adInfos.size() <= 0) {
                            throw new RuntimeException("no result");
                        }
                        AdInfo adInfo = adInfos.get(0);
                        if (!isNotExpired(adInfo))
                            throw new RuntimeException("no result");
                        return adInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new RewardVideoLoadFunction(this, listener, request))
                .observeOn(Schedulers.io())
                .flatMap(new Function<AdInfo, ObservableSource<AdInfo>>() {
                    @Override
                    public ObservableSource<AdInfo> apply(AdInfo adInfo) throws Exception {
                        // Processing runs on io; each AdInfo it emits reaches the cached consumer
                        // on the main thread.
                        return adProcessor.process(adInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RewardVideoCachedConsumer(this, listener, request), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure from any stage lands here, including "no result" from
                        // selection.
                        listener.onError(9999, throwable.getMessage());
                    }
                });

        disposables.add(disposable);
    }

    @Override
    public void loadSplashAd(final AdRequest request, final SplashAdListener listener) {
        if (config == null) {
            listener.onError(9999, "not yet initialized");
            return;
        }

        final Disposable disposable = adLoader.loadCachedAds(
                request,
                config,
                AdType.SplashAd
        ).map(new Function<List<AdInfo>, AdInfo>() {
                    @Override
                    public AdInfo apply(List<AdInfo> adInfoList) throws Exception {
                        List<AdInfo> result = new ArrayList<>();
                        // An ad qualifies only if it has at least one image and its trackId is
                        // among the repository's cached track ids. Example: if the first of three
                        // cached ads has no images, the second is chosen when its trackId is
                        // listed.
                        Set<String> trackIds = new HashSet<>(adLoader.getCachedTrackIds(request, config, AdType.SplashAd));
                        for (AdInfo adInfo : adInfoList) {
                            if (hasImages(adInfo) && trackIds.contains(adInfo.trackId)) {
                                result.add(adInfo);
                            }
                        }
                        if (result.size() > 0) {
                            AdInfo info = result.get(0);
                            // The chosen trackId goes to consumeTrackId before the ad is returned,
                            // so the repository is told about the use before the caller gets the
                            // ad.
                            adLoader.consumeTrackId(
                                    info.trackId,
                                    request,
                                    config,
                                    AdType.SplashAd
                            );
                            return info;
                        }
                        throw new RuntimeException("no result");
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<AdInfo, AdInfo>() {
                    @Override
                    public AdInfo apply(AdInfo adInfo) throws Exception {
                        // Preloads the first image with the application context, which does not
                        // tie the request to an Activity. This is skipped when the weak context is
                        // gone, and it runs on main before onSplashAdLoad.
                        Context context = contextRef.get();
                        if (context != null && adInfo.materialInfo.imageInfoList.size() > 0) {
                            Glide.with(context.getApplicationContext()).load(adInfo.materialInfo.imageInfoList.get(0).imageUrl).preload();
                        }
                        return adInfo;
                    }
                })
                .subscribe(new Consumer<AdInfo>() {
                    @Override
                    public void accept(final AdInfo adInfo) throws Exception {

                        // The splash object builds its view on demand and keeps it until dispose.
                        listener.onSplashAdLoad(new TapSplashAd() {
                            private AdInteractionListener interactionListener;
                            private View splashView;

                            @Override
                            public void dispose() {
                                // Detaches and drops the cached view and clears the listener, so
                                // the next getSplashView builds a new view.
                                if (splashView != null) {
                                    if (splashView.getParent() != null) {
                                        ((ViewGroup) splashView.getParent()).removeView(splashView);
                                    }
                                }
                                this.splashView = null;

                                this.interactionListener = null;
                            }

                            @Override
                            public long getExpirationTimestamp() {
                                return adInfo.expireTime;
                            }

                            @Override
                            public View getSplashView(Activity activity) {
                                // The cached view is returned whatever activity is passed. The
                                // listener is bound only when the view is built, so set it before
                                // the first call. Orientation 1 builds a LandscapeSplashView, any
                                // other value a PortraitSplashView.
                                if (splashView != null)
                                    return splashView;
                                RelativeLayout relativeLayout;
                                if (adInfo.orientation == 1) {
                                    LandscapeSplashView landscapeSplashView = new LandscapeSplashView(activity);
                                    landscapeSplashView.config(adInfo, interactionListener);
                                    relativeLayout = landscapeSplashView;
                                } else {
                                    PortraitSplashView portraitSplashView = new PortraitSplashView(activity);
                                    portraitSplashView.config(adInfo, interactionListener);
                                    relativeLayout = portraitSplashView;
                                }

                                this.splashView = relativeLayout;
                                return relativeLayout;
                            }

                            @Override
                            public void setSplashInteractionListener(AdInteractionListener listener) {
                                this.interactionListener = listener;
                            }

                            @Override
                            public void show(Activity activity) {
                                // Builds or reuses the splash view and adds it to the Activity's
                                // content FrameLayout.
                                View view = getSplashView(activity);
                                Window window = activity.getWindow();
                                FrameLayout contentView = window.getDecorView().findViewById(android.R.id.content);
                                contentView.addView(view);
                            }
                        });

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error is reported first, then the splash cache is refilled for the
                        // next call.
                        listener.onError(9999, throwable.getMessage());
                        requestSplashAd(request);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // On completion a background fetch also refills the splash cache, so both
                        // the success and the failure paths end with requestSplashAd.
                        requestSplashAd(request);
                    }
                });

        disposables.add(disposable);

    }
}
