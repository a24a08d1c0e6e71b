/*
 * Calls each library entry point from onCreate and tracks which answers are still due. The waiting
 * set starts with one name per expected answer, and every callback passes its result to answer,
 * which prints it and removes the name. answered and waitingFor let the runner poll that set.
 * Success and error callbacks report under the same name, so a failed call still counts as
 * answered. stop must come after onCreate, since it stops the servers that onCreate started.
 */
package com.tapsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.antiaddictionui.wrapper.TDSAntiAddictionUIServiceImpl;
import com.tapsdk.billboard.Callback;
import com.tapsdk.billboard.TapBillboard;
import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.wrapper.TDSBillboardServiceImpl;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tds.common.entities.TapBillboardConfig;
import com.tds.common.entities.TapConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import server.AdServer;
import server.AnnouncementServer;

/**
 * What a game writes to use the library: it starts the two server stand-ins on this machine,
 * points the SDK's hosts at them, and calls each part, printing every answer as it arrives.
 */
public class GameActivity extends Activity {
    private static final String CLIENT_ID = "demoGameClient";
    private static final String CLIENT_TOKEN = "demoGameToken1234";

    /**
     * Synchronized so that callbacks, on whatever thread they run, and the runner's checks can
     * touch it together; each name here must be removed by some answer call, or the run times out.
     */
    private final Set<String> waiting = Collections.synchronizedSet(new HashSet<>(Arrays.asList(
            "getBadgeDetails", "openPanel", "marquee", "bridge queryBadgeDetails", "loadBannerAd",
            "onRewardVideoAdLoad", "onRewardVideoCached", "anti-addiction startup")));
    private AnnouncementServer announcements;
    private AdServer ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        // Both servers start before any library call, and their base URLs go into system
        // properties, since AdHttp reads tapad.server on each request.
        announcements = AnnouncementServer.start(0);
        ads = AdServer.start(0);
        String base = announcements.baseUrl();
        // Pairs of host suffix and URL, written as name=url and separated by commas; both suffixes
        // map to the announcement server.
        System.setProperty("tds.hosts", "tapapis.cn=" + base + ",aliyuncs.com=" + base);
        System.setProperty("tapad.server", ads.baseUrl());

        // Announcements
        TapBillboard.init(new TapConfig.Builder()
                .withAppContext(this)
                .withClientId(CLIENT_ID)
                .withClientToken(CLIENT_TOKEN)
                .withRegionType(0)
                .withBillboardConfig(new TapBillboardConfig.Builder().withServerUrl(base).build())
                .build());
        // Either the BadgeDetails or the exception is printed through its toString.
        TapBillboard.getBadgeDetails(new Callback<BadgeDetails>() {
            @Override
            public void onSuccess(BadgeDetails badge) {
                answer("getBadgeDetails", badge);
            }

            @Override
            public void onError(TapBillboardException e) {
                answer("getBadgeDetails", e);
            }
        });
        TapBillboard.openPanel(this, new Callback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                answer("openPanel", "opened");
            }

            @Override
            public void onError(TapBillboardException e) {
                answer("openPanel", e);
            }
        });
        TapBillboard.startFetchMarqueeData(this);
        // The marquee has no callback: it has answered once its text is added to this activity.
        ViewGroup content = findViewById(android.R.id.content);
        // Registered after the start call yet in time: the start only posts the first poll, and
        // the marquee container, with the text view inside it, is added to this content view later
        // on the main thread.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                TextView marquee = child.findViewById(com.tapsdk.billboard.R.id.mtv_marquee);
                if (marquee != null) {
                    answer("marquee", "showing \"" + marquee.getText() + "\"");
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        TDSBillboardServiceImpl billboardBridge = new TDSBillboardServiceImpl();
        // The JSON is built by concatenation, so none of these values may hold a quote or
        // backslash.
        billboardBridge.init(this, "{\"clientID\":\"" + CLIENT_ID + "\",\"clientToken\":\"" + CLIENT_TOKEN
                + "\",\"isCN\":true,\"billboardConfig\":{\"serverUrl\":\"" + base + "\"}}");
        billboardBridge.queryBadgeDetails(result -> answer("bridge queryBadgeDetails", result));

        // Ads
        TapAdSdk.init(this, new TapAdConfig.Builder().withMediaId(42).withMediaKey("example-key").build());
        TapAdNative adNative = TapAdManager.get().createAdNative(this);
        adNative.loadBannerAd(new AdRequest.Builder().withSpaceId(1001).build(), new TapAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(TapBannerAd bannerAd) {
                bannerAd.show(GameActivity.this, 1, 0);
                answer("loadBannerAd", "banner shown");
            }

            @Override
            public void onError(int code, String message) {
                answer("loadBannerAd", code + " " + message);
            }
        });
        adNative.loadRewardVideoAd(new AdRequest.Builder().withSpaceId(3001).withRewardName("coins").withRewardAmount(10).build(),
                new TapAdNative.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                        answer("onRewardVideoAdLoad", "loaded");
                    }

                    @Override
                    public void onRewardVideoCached(TapRewardVideoAd ad) {
                        answer("onRewardVideoCached", "video on disk");
                    }

                    // An error ends both reward callbacks, so it answers both names; otherwise the
                    // one never called would stay waiting.
                    @Override
                    public void onError(int code, String message) {
                        answer("onRewardVideoAdLoad", code + " " + message);
                        answer("onRewardVideoCached", code + " " + message);
                    }
                });

        // Play-time limits
        TDSAntiAddictionUIServiceImpl antiAddiction = new TDSAntiAddictionUIServiceImpl();
        // The startup answer comes through the handler given to initImpl, which is registered
        // before startup is called.
        antiAddiction.initImpl(this, CLIENT_ID, false, false, result -> answer("anti-addiction startup", result));
        antiAddiction.startup(this, "player-1");
    }

    /**
     * A second answer for a name prints again but changes nothing, since the name is already gone.
     */
    private void answer(String call, Object result) {
        System.out.println(call + " -> " + result);
        waiting.remove(call);
    }

    boolean answered() {
        return waiting.isEmpty();
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<String> waitingFor() {
        return waiting;
    }

    /**
     * Stops the marquee without delay, which cancels or removes one on screen, then stops both
     * servers.
     */
    void stop() {
        TapBillboard.stopFetchMarqueeData(false);
        announcements.stop();
        ads.stop();
    }
}
