/*
 * Robolectric tests that load banner, splash and reward video ads through TapAdNative and check
 * them against a local AdServer. The server and the shared helpers (freshApp, config, await,
 * Events) come from TapAdManagerTest through the static import. The server starts once per class.
 * Before each test the one-time SDK init state is reset, the SDK is initialised with config() and
 * an activity-bound TapAdNative is created. Each test starts loads, then polls with await, which
 * also drains the main looper, until the Events recorder has heard enough callbacks.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.TapAdManagerTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.tapsdk.tapad.data.AdMaterialProcessor;
import com.tapsdk.tapad.data.AdRepository;
import com.tapsdk.tapad.data.AppListRepository;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    Application app;
    TapAdNative adNative;
    /**
     * JUnit makes a new test-class instance for every test, so each test starts with an empty
     * recorder.
     */
    final Events events = new Events();

    @BeforeClass
    public static void start() {
        // Also sets the tapad.server system property to this server's base URL.
        startServer();
    }

    @AfterClass
    public static void stop() {
        stopServer();
    }

    @Before
    public void init() throws Exception {
        // Clears the init flag and the singletons that init fills, so the TapAdSdk.init call below
        // runs every step again.
        app = freshApp();
        TapAdSdk.init(app, config());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adNative = TapAdManager.get().createAdNative(activity);
    }

    /** Cancels a splash refill still in flight, so it cannot land in the next test's cache. */
    @After
    public void dispose() {
        adNative.dispose();
    }

    /**
     * Every ad type in this class is requested through this one builder, so banner and splash
     * requests carry the coin/5 reward fields too.
     */
    static AdRequest space(long id) {
        return new AdRequest.Builder().withSpaceId(id).withRewardName("coin").withRewardAmount(5).build();
    }

    @Test
    public void bannerLoadCarriesWhatInitGathered() throws Exception {
        // Waits for init to gather the app list, because the final fragment checked below is the
        // app's own quoted package name.
        await(() -> !AppListRepository.getInstance().appList.isEmpty());
        adNative.loadBannerAd(space(1001), events);
        await(() -> !events.list.isEmpty());

        assertEquals(List.of("banner"), events.list);
        // The server log spans the whole class, so reduce((a, b) -> b) keeps only the last POST
        // /ads line, the one this load sent.
        String request = server.received().stream().filter(l -> l.startsWith("POST /ads ")).reduce((a, b) -> b).get();
        // Media id and key come from config(), oaid-7 from getDevOaid, and latitude 1.5 from
        // HOST_LOCATION. The custom controller returns that location even though isCanUseLocation
        // is false.
        for (String part : new String[]{"\"media_id\":42", "\"media_key\":\"key-42\"",
                "\"space_id\":1001", "\"ad_type\":1", "\"oaid\":\"oaid-7\"", "\"latitude\":1.5",
                "\"device_id\":\"" + GUIDHelper.INSTANCE.getGuid() + "\"", "\"" + app.getPackageName() + "\""}) {
            assertTrue(request, request.contains(part));
        }
    }

    @Test
    public void emptyListAndExpiredVideoAreNoResult() throws Exception {
        adNative.loadBannerAd(space(9999), events);
        adNative.loadRewardVideoAd(space(3003), events);
        // Both loads report the same code and message, so the assertion cannot tell which event
        // came from which load.
        await(() -> events.list.size() == 2);
        assertEquals(List.of("9999 no result", "9999 no result"), events.list);
    }

    @Test
    public void splashServesOnlyFromTheCacheItFills() throws Exception {
        adNative.loadSplashAd(space(2001), events);
        AdRepository repository = new AdRepository();
        // The first splash load does not serve an ad; it only fills the cache. A separate
        // repository instance is polled until three track ids are cached for space 2001.
        await(() -> repository.getCachedTrackIds(space(2001), null, AdType.SplashAd).size() == 3);
        assertEquals(List.of("9999 no result"), events.list);

        // This second load is served from the cache the first one filled.
        adNative.loadSplashAd(space(2001), events);
        await(() -> events.list.size() == 2);
        assertEquals("splash", events.list.get(1));
        assertEquals(4102444800L, ((TapSplashAd) events.ad).getExpirationTimestamp());
    }

    @Test
    public void splashSkipsAdsWithoutImagesOrWithConsumedTrackIds() throws Exception {
        AdRepository repository = new AdRepository();
        // blockingFirst fetches synchronously and fills the cache before any load starts.
        assertTrue(repository.fetchAndCacheAds(space(2001), config(), AdType.SplashAd).blockingFirst());
        // After splash-1 and splash-2 are consumed, the test expects the remaining cached ad to be
        // skipped for lacking images, so the load ends in 9999 no result.
        repository.consumeTrackId("splash-1", space(2001), null, AdType.SplashAd);
        repository.consumeTrackId("splash-2", space(2001), null, AdType.SplashAd);

        adNative.loadSplashAd(space(2001), events);
        await(() -> !events.list.isEmpty());
        assertEquals(List.of("9999 no result"), events.list);
    }

    @Test
    public void applicationContextLoadsSplashAndShowsBannerInTheGivenActivity() throws Exception {
        // Replaces the activity-bound instance from init; dispose in the @After method then acts
        // on this one.
        adNative = TapAdManager.get().createAdNative(app);
        // Pre-fills the cache so the first splash load is served instead of only filling the
        // cache.
        assertTrue(new AdRepository().fetchAndCacheAds(space(2001), config(), AdType.SplashAd).blockingFirst());
        adNative.loadSplashAd(space(2001), events);
        await(() -> !events.list.isEmpty());
        adNative.loadBannerAd(space(1001), events);
        await(() -> events.list.size() == 2);
        assertEquals(List.of("splash", "banner"), events.list);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((TapBannerAd) events.ad).show(activity, 1, 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void rewardVideoLoadsThenIsCachedOnDisk() throws Exception {
        adNative.loadRewardVideoAd(space(3001), events);
        // Two loads run at once. Each reports load and then cached, but the two loads may
        // interleave, so the events are compared after sorting.
        adNative.loadRewardVideoAd(space(3001), events);
        await(() -> events.list.size() == 4);

        assertEquals(List.of("cached", "cached", "load", "load"), events.list.stream().sorted().toList());
        // events.ad holds the ad from the last onRewardVideoCached. Its file must match the
        // server's video resource byte for byte.
        File video = AdMaterialProcessor.getVideoFile(app, ((CachedRewardVideoAd) events.ad).info);
        assertArrayEquals(AdServer.class.getResourceAsStream("materials/video.mp4").readAllBytes(),
                Files.readAllBytes(video.toPath()));
    }
}
