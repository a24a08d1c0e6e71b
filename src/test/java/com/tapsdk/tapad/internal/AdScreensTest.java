/*
 * Tests the ad screens end to end against a local AdServer: banner views and their clicks, the
 * splash countdown and skip, the reward video player activity, and the banner button's download,
 * install and open flow. Every listener is a dynamic proxy made by recorder, which stores each
 * call's name and arguments in the calls map. await and until poll that map or other state while
 * running main-looper tasks, so callbacks posted to the main thread are delivered. banner builds a
 * BottomBannerView from inline JSON and keeps its DownloadPresenter in a field, so tests can read
 * the download state while they click through the view.
 */
package com.tapsdk.tapad.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.data.AdRepository;
import com.tapsdk.tapad.internal.receiver.TapAdnPackageInstallReceiver;
import com.tapsdk.tapad.internal.ui.views.banner.BottomBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.RightBannerView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private static AdServer server;
    private Activity activity;
    private TapAdNative adNative;
    /**
     * Keys stay in first-call order, and a repeated call overwrites its arguments without moving
     * its key. That is why tests compare calls.keySet() as an ordered string.
     */
    private final Map<String, Object[]> calls = new LinkedHashMap<>();
    /**
     * Set by banner() each time it is called, so it always belongs to the most recently built
     * banner.
     */
    private DownloadPresenter presenter;

    @BeforeClass
    public static void startServer() {
        server = AdServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The SDK is initialised below with this property set, so its requests go to this class's
        // server.
        System.setProperty("tapad.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdSdk.init(activity, new TapAdConfig.Builder().withMediaId(1).withMediaKey("key").build());
        adNative = TapAdManager.get().createAdNative(activity);
    }

    @Test
    public void bannerShowsTitleAndButtonAndHandsOnClicks() throws Exception {
        // Space 1001 yields a bottom banner; its title and button text are read from the
        // activity's decor view after show.
        adNative.loadBannerAd(request(1001), recorder(TapAdNative.BannerAdListener.class));
        ((TapBannerAd) await("onBannerAdLoad")[0]).show(activity, 1, 0);
        assertEquals("Example Game", text(activity.getWindow().getDecorView(), R.id.bottomSquareBannerTitleTextView));
        assertEquals("Download", text(activity.getWindow().getDecorView(), R.id.bottomSquareBannerInteractionTextView));

        calls.clear();
        // Space 1002 yields a RightBannerView, and its button reads Visit.
        adNative.loadBannerAd(request(1002), recorder(TapAdNative.BannerAdListener.class));
        TapBannerAd landscape = (TapBannerAd) await("onBannerAdLoad")[0];
        landscape.setBannerInteractionListener(recorder(TapBannerAd.BannerInteractionListener.class));
        View view = landscape.getBannerView();
        assertTrue(view instanceof RightBannerView);
        assertEquals("Visit", text(view, R.id.rightSquareBannerInteractionTextView));
        // Clicking the button records onAdClick and opens the server's /landing URL from the
        // activity.
        view.findViewById(R.id.rightSquareBannerInteractionTextView).performClick();
        assertTrue(calls.containsKey("onAdClick"));
        assertEquals(Uri.parse(server.baseUrl() + "/landing"), shadowOf(activity).getNextStartedActivity().getData());
        // The click-tracking request is sent asynchronously, so the test polls the server log for
        // it.
        until(() -> server.received().contains("GET /click?track_id=banner-1002"));
    }

    @Test
    public void splashReportsTimeOverAndSkip() throws Exception {
        // Fills the splash cache first, so the load below is served rather than only filling the
        // cache.
        new AdRepository().fetchAndCacheAds(request(2001), TapAdManager.get().tapAdConfig, AdType.SplashAd).blockingFirst();
        adNative.loadSplashAd(request(2001), recorder(TapAdNative.SplashAdListener.class));
        TapSplashAd splash = (TapSplashAd) await("onSplashAdLoad")[0];
        splash.setSplashInteractionListener(recorder(TapSplashAd.AdInteractionListener.class));
        splash.show(activity);
        // idleFor advances Robolectric's simulated clock. The time-over event has not fired at 4
        // seconds but has by 6, so the countdown ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(calls.containsKey("onAdTimeOver"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(calls.containsKey("onAdTimeOver"));

        // Shows the same ad again after dispose with a fresh recorder.
        splash.dispose();
        calls.clear();
        splash.setSplashInteractionListener(recorder(TapSplashAd.AdInteractionListener.class));
        splash.show(activity);
        splash.getSplashView(activity).findViewById(R.id.tapadSplashSkipTextView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After a skip click, 6 simulated seconds pass and no time-over event arrives, so onAdSkip
        // is the only key.
        assertEquals("[onAdSkip]", calls.keySet().toString());
    }

    @Test
    public void rewardVideoPlayerReportsItsEvents() throws Exception {
        AdRequest request = new AdRequest.Builder().withSpaceId(3001).withRewardName("coin").withRewardAmount(5).build();
        adNative.loadRewardVideoAd(request, recorder(TapAdNative.RewardVideoAdListener.class));
        // Waits for the cached callback, not the load callback, before showing the ad.
        TapRewardVideoAd ad = (TapRewardVideoAd) await("onRewardVideoCached")[0];
        calls.clear();
        ad.setRewardAdInteractionListener(recorder(TapRewardVideoAd.RewardAdInteractionListener.class));
        ad.showRewardVideoAd(activity);
        // Showing the ad starts the portrait player activity rather than drawing into the caller's
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Stub_Standard_Portrait_Activity.class.getName(), intent.getComponent().getClassName());

        // Each run builds a new player from the same intent, so the three scenarios are
        // independent.
        Activity player = Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class, intent).setup().get();
        // Completion is simulated through the shadow's stored listener, with no real media player.
        shadowOf((VideoView) player.findViewById(R.id.tapadRewardVideoView)).getOnCompletionListener().onCompletion(null);
        player.findViewById(R.id.tapadRewardCloseTextView).performClick();
        assertEquals("[onAdShow, onVideoComplete, onRewardVerify, onAdClose]", calls.keySet().toString());
        // Arguments of the reward callback: true, amount 5, name coin, then 0 and an empty string.
        assertEquals("[true, 5, coin, 0, ]", Arrays.toString(calls.get("onRewardVerify")));
        assertTrue(player.isFinishing());

        calls.clear();
        player = Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.tapadRewardVideoView));
        // Skip followed by a playback error reports both events but no close.
        player.findViewById(R.id.tapadRewardSkipTextView).performClick();
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("[onAdShow, onSkippedVideo, onVideoError]", calls.keySet().toString());

        calls.clear();
        player = Robolectric.buildActivity(Stub_Standard_Portrait_Activity.class, intent).setup().get();
        // A full back-key press, down then up, closes the player and finishes the activity.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[onAdShow, onAdClose]", calls.keySet().toString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void installedAppShowsOpenAndLaunches() throws Exception {
        BottomBannerView view = banner("com.example.game", "app.apk");
        // The package is not installed yet, so the button offers a download.
        assertEquals("Download", text(view, R.id.bottomSquareBannerInteractionTextView));
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        packageManager.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        // Registers a launcher activity for the package so a launch intent for it can resolve to
        // com.example.game.Main.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
        // The package-added broadcast is delivered straight to the receiver, and the existing view
        // switches to Open.
        new TapAdnPackageInstallReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals("Open", text(view, R.id.bottomSquareBannerInteractionTextView));
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        assertEquals("com.example.game.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the app reports only a click, not a download.
        assertEquals("[onAdClick]", calls.keySet().toString());
    }

    @Test
    public void downloadShowsProgressThenInstalls() throws Exception {
        BottomBannerView view = banner("com.example.game", "app.apk");
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        assertEquals(DownloadPresenter.DownloadState.STARTED, presenter.getState());
        assertEquals(View.VISIBLE, view.findViewById(R.id.bottomSquareBannerDownloadFrameLayout).getVisibility());
        // Right after the click, the progress bar already reads 10 and the download frame is
        // visible.
        assertEquals(10, ((ProgressBar) view.findViewById(R.id.bottomSquareBannerDownloadProgressBar)).getProgress());
        until(() -> presenter.getState() == DownloadPresenter.DownloadState.COMPLETED);
        assertEquals("Install", text(view, R.id.bottomSquareBannerInteractionTextView));

        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        // The install intent is read from the application, not from the activity.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data points at the downloaded file, which must be non-empty.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        // Only onDownloadClick is recorded across both clicks, the one that started the download
        // and the one that installed.
        assertEquals("[onDownloadClick]", calls.keySet().toString());
    }

    @Test
    public void buttonReturnsAfterADownloadAndDetachBeforeRenderIsHarmless() throws Exception {
        // Each view is attached as content and then replaced before it is ever rendered; this must
        // not throw.
        for (View unrendered : new View[]{new BottomBannerView(activity), new RightBannerView(activity)}) {
            activity.setContentView(unrendered);
            activity.setContentView(new View(activity));
        }
        BottomBannerView view = banner("com.example.game", "app.apk");
        View button = view.findViewById(R.id.bottomSquareBannerInteractionTextView);
        button.performClick();
        // The button is hidden while the download runs.
        assertEquals(View.GONE, button.getVisibility());
        // Installed by other means while the download runs; once it ends the button opens the app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        until(() -> presenter.getState() == DownloadPresenter.DownloadState.COMPLETED);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Open", text(view, R.id.bottomSquareBannerInteractionTextView));

        BottomBannerView downloading = banner("com.example.other", "app.apk");
        downloading.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        AdInfo link = new AdInfo(new JSONObject("{btn_name:'Visit'}"));
        // Re-rendering a view mid-download with an ad that has only a button name (Visit) and a
        // new presenter shows the button again and hides the download frame.
        downloading.render(activity, link, new DownloadPresenter(downloading, link), null);
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.bottomSquareBannerInteractionTextView).getVisibility());
        assertEquals(View.GONE, downloading.findViewById(R.id.bottomSquareBannerDownloadFrameLayout).getVisibility());
    }

    @Test
    public void failedDownloadEndsInErrorAndRetries() throws Exception {
        BottomBannerView view = banner("com.example.missing", "missing.apk");
        // The server cannot supply missing.apk, so each attempt goes from STARTED to ERROR and the
        // button returns to Download.
        for (int attempt = 1; attempt <= 2; attempt++) {
            view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
            assertEquals(DownloadPresenter.DownloadState.STARTED, presenter.getState());
            until(() -> presenter.getState() == DownloadPresenter.DownloadState.ERROR);
            assertEquals("Download", text(view, R.id.bottomSquareBannerInteractionTextView));
        }
        // Two requests for the file prove that the retry downloads again.
        assertEquals(2, server.received().stream().filter(r -> r.startsWith("GET /materials/missing.apk")).count());
    }

    @Test
    public void scoreRowOnlyAboveZeroAndLogoTitleOnlyOneToFourCharacters() throws Exception {
        // Each case lists score, logo title, expected score-row visibility and expected logo text.
        // Score 0 with the five-letter title ABCDE hides the row and shows Ad; score 4.5 with the
        // four-letter title ABCD shows the row and shows ABCD.
        for (Object[] c : new Object[][]{{0, "ABCDE", View.GONE, "Ad"}, {4.5, "ABCD", View.VISIBLE, "ABCD"}}) {
            AdInfo ad = new AdInfo(new JSONObject("{score:" + c[0] + ",logo_info:{logo_title:'" + c[1] + "'}}"));
            BottomBannerView bottom = new BottomBannerView(activity);
            // No interaction listener is passed; only the rendered rows are checked.
            bottom.render(activity, ad, new DownloadPresenter(bottom, ad), null);
            RightBannerView right = new RightBannerView(activity);
            right.render(activity, ad, new DownloadPresenter(right, ad), null);
            assertEquals(c[2], bottom.findViewById(R.id.bottomSquareBannerScoreRelativeLayout).getVisibility());
            assertEquals(c[2], right.findViewById(R.id.rightSquareBannerScoreRelativeLayout).getVisibility());
            assertEquals(c[3], text(bottom, R.id.bottomSquareBannerAdLogoTextView));
            assertEquals(c[3], text(right, R.id.rightSquareAdLogoTextView));
        }
    }

    private BottomBannerView banner(String packageName, String apk) throws Exception {
        // Written in org.json's lenient syntax, with unquoted keys and single-quoted strings.
        // Interaction type 1 with a package name and a download URL on the server's /materials/
        // path drives the download flow.
        AdInfo ad = new AdInfo(new JSONObject("{btn_interaction_info:{interaction_type:1},material_info:{package_name:'"
                + packageName + "',download_url:'" + server.baseUrl() + "/materials/" + apk + "'}}"));
        BottomBannerView view = new BottomBannerView(activity);
        // Kept in the field so tests can poll the download state.
        presenter = new DownloadPresenter(view, ad);
        view.render(activity, ad, presenter, recorder(TapBannerAd.BannerInteractionListener.class));
        return view;
    }

    private static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Any listener interface can be recorded without a hand-written class; every call stores
        // its method name and arguments in calls and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered without recording: equals by identity, hashCode as
                // 1, toString as recorder.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 1 : "recorder";
            }
            calls.put(method.getName(), args);
            return null;
        });
    }

    private Object[] await(String name) throws InterruptedException {
        // Stops on either the expected call or an error, so a failed load fails fast. The failure
        // message shows the recorded keys and the error's arguments.
        until(() -> calls.containsKey(name) || calls.containsKey("onError"));
        assertTrue(calls.keySet() + " " + Arrays.toString(calls.get("onError")), calls.containsKey(name));
        // Returns the call's arguments; index 0 is the loaded ad for the load callbacks.
        return calls.get(name);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, running main-looper tasks on every round.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
