/*
 * Covers SDK initialisation, loads made before initialisation, user action upload, permission
 * requests and AdRegistry. It also owns the static helpers that AdLoadTest imports. One local
 * AdServer per class receives every request through the tapad.server property. freshApp undoes the
 * one-time init so TapAdSdk.init can run again. count and await read the server's request log and
 * poll conditions while running main-looper tasks. Events turns every listener callback into a
 * string in one thread-safe list that the assertions compare.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.tapsdk.tapad.data.AppListRepository;
import com.tapsdk.tapad.data.LocationManager;
import com.tapsdk.tapad.data.OaidManager;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.ads.AdSlot;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TapAdManagerTest {
    /**
     * Static so that AdLoadTest, through its static import, reads and reassigns this same field.
     */
    static AdServer server;
    /**
     * Returned by config()'s custom controller; initRunsEveryStepOnce checks with assertSame that
     * init stores this exact instance.
     */
    static final TapAdLocation HOST_LOCATION = new TapAdLocation(1.5, 2.5, 10);

    @BeforeClass
    public static void startServer() {
        server = AdServer.start(0);
        // Points the SDK's requests at the local server.
        System.setProperty("tapad.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** TapAdManager.init runs once per process: undo it so each test starts a fresh app. */
    static Application freshApp() throws Exception {
        // The private static flag is reset by reflection, so setBoolean takes null as its target.
        Field initialized = TapAdManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Clears every piece of state that a previous init filled, so assertions see values from
        // this init only.
        TapAdManager.get().tapAdConfig = null;
        AppContextHolder.APP_CONTEXT = null;
        AppListRepository.getInstance().appList = List.of();
        LocationManager.getInstance().location = null;
        OaidManager.getInstance().oaid = "";
        // Robolectric's application for the current test.
        return RuntimeEnvironment.getApplication();
    }

    static TapAdConfig config() {
        // Media 42 and key-42 are what request bodies are checked for. The controller forbids
        // location use but still supplies HOST_LOCATION and a fixed OAID.
        return new TapAdConfig.Builder().withMediaId(42).withMediaKey("key-42").enableDebug(true)
                .withCustomConfig(new TapAdCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public TapAdLocation getTapAdLocation() {
                        return HOST_LOCATION;
                    }

                    @Override
                    public String getDevOaid() {
                        return "oaid-7";
                    }
                }).build();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds and fails with "timed out" once that passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to Robolectric's main looper, so callbacks posted there are
            // delivered while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    static long count(String prefix) {
        // The request log accumulates across tests, so callers compare against a count taken
        // before acting.
        return server.received().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /** Records what every listener of a load hears, in order. */
    static class Events implements TapAdNative.BannerAdListener, TapAdNative.SplashAdListener,
            TapAdNative.RewardVideoAdListener, Callback {
        /**
         * Copy-on-write because callbacks can arrive on other threads while the test thread reads
         * the list.
         */
        final List<String> list = new CopyOnWriteArrayList<>();
        volatile Object ad;

        public void onBannerAdLoad(TapBannerAd ad) { this.ad = ad; list.add("banner"); }
        public void onSplashAdLoad(TapSplashAd ad) { this.ad = ad; list.add("splash"); }
        /**
         * Unlike the cached callback, this one leaves ad unset, so ad ends up holding the cached
         * reward ad.
         */
        public void onRewardVideoAdLoad(TapRewardVideoAd ad) { list.add("load"); }
        public void onRewardVideoCached(TapRewardVideoAd ad) { this.ad = ad; list.add("cached"); }
        /**
         * Formats errors as code plus message, for example 9999 no result.
         */
        public void onError(int code, String message) { list.add(code + " " + message); }
        public void onSuccess() { list.add("success"); }
        public void onError(AdException e) { list.add("error " + e.getMessage()); }
    }

    @Test
    public void initRunsEveryStepOnce() throws Exception {
        Application app = freshApp();
        // Snapshot taken first, because earlier tests have already fetched the config.
        long configs = count("GET /config");
        TapAdSdk.init(app, config());
        // The second init must not repeat any step.
        TapAdSdk.init(app, config());

        await(() -> count("GET /config") == configs + 1
                && AppListRepository.getInstance().appList.contains(app.getPackageName()));
        // Even after two inits, only one receiver for package-added broadcasts is registered.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)).count());
        assertEquals(36, GUIDHelper.INSTANCE.getGuid().length());
        assertSame(HOST_LOCATION, LocationManager.getInstance().location);
        assertEquals("oaid-7", OaidManager.getInstance().oaid);
        assertNotNull(TapAdManager.get().tapAdConfig);
        // Gives a late duplicate config fetch time to show up before the count is checked again.
        Thread.sleep(100);
        assertEquals(configs + 1, count("GET /config"));
    }

    @Test
    public void nullConfigLeavesItUninitialised() throws Exception {
        Application app = freshApp();
        long configs = count("GET /config");
        // Init with a null config leaves the SDK uninitialised, and the load fails at once, which
        // is why no await precedes the assertion.
        TapAdSdk.init(app, null);
        Events events = new Events();
        TapAdManager.get().createAdNative(app)
                .loadBannerAd(new AdRequest.Builder().withSpaceId(1001).build(), events);

        assertEquals(List.of("9999 not yet initialized"), events.list);
        // Init still works afterwards and fetches the config exactly once.
        TapAdSdk.init(app, config());
        await(() -> count("GET /config") == configs + 1);
    }

    @Test
    public void uploadUserActionReachesServerAndCallback() throws Exception {
        TapAdSdk.init(freshApp(), config());
        Events events = new Events();
        UserAction action = new UserAction.Builder().withActionType(3).withActionTime(1700000000L)
                .withAmount(6).withWinStatus(1).build();
        TapAdManager.get().uploadUserAction(new UserAction[]{action}, events);

        await(() -> !events.list.isEmpty());
        assertEquals(List.of("success"), events.list);
        String line = server.received().stream().filter(l -> l.startsWith("POST /user_actions")).findFirst().get();
        // The action must be sent as JSON with its fields in this order, alongside the media id.
        assertTrue(line, line.contains("\"media_id\":42") && line.contains(
                "{\"action_type\":3,\"action_time\":1700000000,\"amount\":6,\"win_status\":1}"));
    }

    @Test
    public void requestsOnlyMissingPermissionsFromTheWrappedActivity() throws Exception {
        Application app = freshApp();
        // Phone state is granted and fine location is denied, so only the location permission is
        // missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is wrapped in a ContextWrapper; the request must still reach the activity,
        // and only the missing permission is asked for.
        TapAdManager.get().requestPermissionIfNecessary(new ContextWrapper(activity));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // With every permission granted, no request is made at all.
        TapAdManager.get().requestPermissionIfNecessary(second);
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void registryKeepsTheLatestAdapterPerKey() {
        AdSlot first = new AdSlot() {};
        AdSlot second = new AdSlot() {};
        AdRegistry.getInstance().putAdapter("slot", first);
        assertSame(first, AdRegistry.getInstance().getAdapter("slot"));
        // A second put under the same key replaces the first adapter, and a key never put gives
        // null.
        AdRegistry.getInstance().putAdapter("slot", second);
        assertSame(second, AdRegistry.getInstance().getAdapter("slot"));
        assertNull(AdRegistry.getInstance().getAdapter("other"));
    }
}
