/*
 * Exercises the billboard SDK end to end in Robolectric against a local AnnouncementServer: badge
 * details, the navigate and splash panels, the marquee strip, custom links, voice state and init
 * errors. setUp starts the server once, maps the SDK's hosts onto it through a system property,
 * and inits through the bridge. The later tests drive the UI and advance the main looper with
 * await until the server's request log, read ids and tracked events show the expected effects.
 * Results arrive through the small Result recorder.
 */
package com.tapsdk.billboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.ui.TapBillboardDialogFragment;
import com.tapsdk.billboard.wrapper.TDSBillboardServiceImpl;
import com.tds.common.TapCommon;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.entities.TapConfig;
import com.tds.common.utils.GUIDHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyTypeface;

import server.AnnouncementServer;

/**
 * One process-wide init (TapBillboard inits once), so the tests run in name order against one
 * server whose read state they build up: badge, panel, splash, marquee, links, voice, then the
 * error paths that need other configs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tapsdk.billboard")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TapBillboardTest {
    static final String CLIENT = "demoGameClient";
    static final String TOKEN = "demoGameToken1234";
    static final String API = "/billboard/rest-api/v1/";
    /**
     * Static so that the server started in the first setUp outlives the per-test instances JUnit
     * creates.
     */
    static AnnouncementServer server;
    /**
     * One bridge for all tests; its init runs once, and b6 and b7 register listeners on it.
     */
    static final TDSBillboardServiceImpl bridge = new TDSBillboardServiceImpl();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null only in the first test to run, so the server start, the host mapping and the bridge
        // init happen once per process.
        if (server == null) {
            server = AnnouncementServer.start(0);
            // The property lists host=URL pairs, both pointing at the local server's base URL.
            System.setProperty("tds.hosts", "tapapis.cn=" + server.baseUrl() + ",aliyuncs.com=" + server.baseUrl());
            // Only this init passes a dimension set, platform android; the panel in b3 leaves out
            // the PC item, and z2's init without any dimension set gets no splash.
            bridge.init(activity, new JSONObject().put("clientID", CLIENT).put("clientToken", TOKEN).put("isCN", true)
                    .put("billboardConfig", new JSONObject().put("serverUrl", server.baseUrl())
                            .put("dimensionSet", new org.json.JSONArray("[[\"platform\",\"android\"]]"))).toString());
        }
    }

    @Test
    public void a_callsBeforeInitFail() {
        // A fresh TapBillboardImpl that was never inited fails with code 19999, even though the
        // shared instance was inited in setUp.
        TapBillboardImpl impl = new TapBillboardImpl();
        Result<Void> result = new Result<>();
        impl.openPanel(activity, result, null);
        assertEquals(19999, result.error.code);
        assertEquals("TapBillboard not initialized", result.error.message);
        Result<Void> splash = new Result<>();
        impl.openSplashPanel(activity, splash, null);
        assertEquals("TapBillboard not initialized", splash.error.message);
    }

    @Test
    public void b1_initRegistersClientsAndPreloads() throws Exception {
        // Lines in the server's request log read as method, path and status, so this waits for the
        // unread query that init sends to be answered with 200.
        await(() -> server.requests().contains("POST " + API + "announcement/unread 200"));
    }

    @Test
    public void b2_badgeFromServerThenFromCache() throws Exception {
        List<String> results = new ArrayList<>();
        // The bridge form hands back JSON with an error field and badgeDetails; badge() reads the
        // same data through the Java callback.
        bridge.queryBadgeDetails(results::add);
        await(() -> results.size() == 1);
        JSONObject json = new JSONObject(results.get(0));
        assertTrue(json.isNull("error"));
        assertEquals(1, json.getJSONObject("badgeDetails").getInt("showRedDot"));
        assertEquals(server.baseUrl() + "/static/billboard_close.png", json.getJSONObject("badgeDetails").getString("closeButtonImg"));
        assertEquals(1, badge().showRedDot);
        // Still one dot/read request: the badge() call just before it was answered from the cache.
        assertEquals(1, count("POST " + API + "dot/read 200"));
        // The five minutes run from the server's answer; a cache hit on the way doesn't restart them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        badge();
        assertEquals(1, count("POST " + API + "dot/read 200"));
        // Two more minutes make 6 since the server's answer, so the next query goes back to the
        // server and the count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        badge();
        assertEquals(2, count("POST " + API + "dot/read 200"));
    }

    @Test
    public void b3_navigatePanelClosesAndClearsRedDotWhenPageSaysSo() throws Exception {
        Result<Void> open = new Result<>();
        int[] closed = {0};
        // The third argument is the close listener; an array holds the count so the lambda can
        // change it.
        TapBillboard.openPanel(activity, open, () -> closed[0]++);
        WebView web = panelWebView();
        assertTrue(open.done);
        // fetch loads the page URL the WebView was given straight from the local server, to check
        // which announcements it lists.
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Welcome to the new season") && page.contains("Android weekend event"));
        assertFalse(page.contains("PC client update") || page.contains("Last season") || page.contains("Coming tomorrow"));
        // Closed by its close button; the page's local storage holds nothing.
        View close = panel().getDialog().findViewById(R.id.closeButton);
        // A down and up pair at (5, 5) gives the close button a complete tap.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Closing first asks the page for its stored read state through evaluateJavascript, and
        // the test answers in the page's place.
        await(() -> shadowOf(web).getLastEvaluatedJavascriptCallback() != null);
        // "null" is the answer for empty local storage, so nothing is marked read.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        // Closing finishes only after that answer: the listener runs once, one close event is
        // tracked and the fragment is removed.
        await(() -> closed[0] == 1 && server.trackEvents().size() == 1 && panel() == null);
        assertEquals("close", server.trackEvents().get(0).get("type"));
        assertEquals("navigate", server.trackEvents().get(0).get("template"));
        assertEquals(CLIENT, server.trackEvents().get(0).get("client_id"));
        assertTrue(server.readIds(CLIENT, GUIDHelper.INSTANCE.getUID()).isEmpty());
        // With nothing read, the red dot stays at 1.
        assertEquals(1, badge().showRedDot);

        // Reopened and closed while the page says this client's dot is seen.
        TapBillboard.openPanel(activity, new Result<>());
        WebView web2 = panelWebView();
        panel().dismissAndUpdateRedDot();
        // The page's answer is a JSON map from client id to dot state, URL-encoded, then Base64
        // without line breaks, passed as a quoted JS string.
        String seen = Base64.encodeToString(URLEncoder.encode("{\"" + CLIENT + "\":false}", "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        shadowOf(web2).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + seen + "\"");
        // The dot is cleared locally at once; the read mark for announcement 101 reaches the
        // server afterwards, hence the await.
        assertEquals(0, badge().showRedDot);
        await(() -> server.readIds(CLIENT, GUIDHelper.INSTANCE.getUID()).contains(101));
    }

    @Test
    public void b4_splashPanelShowsFirstUnreadSplashUntilClosed() throws Exception {
        Result<Void> open = new Result<>();
        int[] closed = {0};
        TapBillboard.openSplashPanel(activity, open, () -> closed[0]++);
        WebView web = panelWebView();
        assertTrue(open.done);
        assertEquals("splash", panel().getType());
        // The duration is checked against the range (3500, 3600] rather than one value, so time
        // passing before it is read does not break the check.
        long seconds = panel().getArguments().getLong("argument_duration");
        assertTrue(String.valueOf(seconds), seconds > 3500 && seconds <= 3600);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        // Only the splash item is on the page; the navigate panel's welcome item is not.
        assertTrue(page, page.contains("Maintenance tonight") && !page.contains("Welcome"));
        // Closing from code runs the same close listener a user close would.
        TapBillboard.closeSplashPanel();
        await(() -> closed[0] == 1 && panel() == null);
    }

    @Test
    public void b5_marqueeScrollsUnreadItemsAndMarksThemRead() throws Exception {
        List<String> touched = new ArrayList<>();
        View game = new View(activity);
        // Records touches that reach the game's own view underneath the marquee strip.
        game.setOnTouchListener((v, e) -> touched.add("game"));
        activity.setContentView(game);
        String uid = GUIDHelper.INSTANCE.getUID();
        // Frames run only as the looper's clock moves, so the scrolling can be seen midway.
        ShadowChoreographer.setPaused(true);
        TapBillboard.startFetchMarqueeData(activity);
        // A width above zero means the strip has been laid out, so its text and colour can be
        // read.
        await(() -> marquee() != null && marquee().getWidth() > 0);
        TextView text = marquee();
        assertEquals("Double rewards all weekend!", text.getText().toString());
        assertEquals(0xFFFFEB3B, text.getCurrentTextColor());
        // The pattern's font, downloaded into the disk cache, reaches the first item.
        await(() -> fontFile(text).isFile());
        // The cached font file must hold the same bytes as the test resource the server serves.
        assertArrayEquals(AnnouncementServer.class.getResourceAsStream("billboard_font.ttf").readAllBytes(),
                Files.readAllBytes(fontFile(text).toPath()));
        View strip = activity.findViewById(R.id.ll_marquee_container);
        int[] at = new int[2];
        // getLocationInWindow fills at with the strip's x and y in the window, and the tap lands 5
        // px inside it.
        strip.getLocationInWindow(at);
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // The touch on the strip reaches the game's view, so the strip lets touches through.
        assertEquals(1, touched.size());

        // needDelay: the scrolling item finishes (and is marked read), the next one never starts.
        TapBillboard.stopFetchMarqueeData(true);
        await(() -> marquee() == null);
        await(() -> server.readIds(CLIENT, uid).contains(301));
        assertFalse(server.readIds(CLIENT, uid).contains(302));

        // Restarting shows the next unread item, since 301 is now read.
        TapBillboard.startFetchMarqueeData(activity);
        await(() -> marquee() != null);
        assertEquals("Maintenance at 02:00 tonight.", marquee().getText().toString());
        // false removes the strip at once, without running the looper.
        TapBillboard.stopFetchMarqueeData(false);
        assertNull(marquee());
    }

    @Test
    public void b6_customLinksReachRegisteredListenersOnly() throws Exception {
        List<String> links = new ArrayList<>();
        BridgeCallback bridgeListener = links::add;
        CustomLinkListener listener = links::add;
        // The doubled bridge registration and the Java listener all feed the same list, which gets
        // two entries for one link.
        bridge.registerCustomLinkListener(bridgeListener);
        bridge.registerCustomLinkListener(bridgeListener);
        TapBillboard.registerCustomLinkListener(listener);
        TapBillboard.openPanel(activity, new Result<>());
        WebView web = panelWebView();
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("href=\"mygame://event/102\""));
        // true means the WebView does not load the custom scheme itself; the link goes to the
        // listeners instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mygame://event/102"));
        assertEquals(List.of("mygame://event/102", "mygame://event/102"), links);
        // A plain link to the server's own page adds nothing to the list.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/news/101");
        bridge.unRegisterCustomLinkListener(bridgeListener);
        TapBillboard.unRegisterCustomLinkListener(listener);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mygame://event/102");
        // With both listeners unregistered, a custom link adds nothing and the count stays 2.
        assertEquals(2, links.size());
        panel().dismissAndUpdateRedDot();
        await(() -> panel() == null);
    }

    @Test
    public void b7_audibleMarkerPlaysVoiceAndClosingStopsIt() throws Exception {
        List<String> voice = new ArrayList<>();
        bridge.registerOutputStateListener(voice::add);
        TapBillboard.openPanel(activity, new Result<>());
        WebView web = panelWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The voice link's href is appended to the page URL to form the marker URL the WebView
        // client reacts to.
        Matcher voiceLink = Pattern.compile("class=\"voice\" href=\"([^\"]+)\"").matcher(fetch(page));
        assertTrue(voiceLink.find());
        String marker = page + voiceLink.group(1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, marker));
        // Each output-state update is JSON whose onVoice is 1 when playback starts and 0 when
        // closing the panel stops it.
        assertEquals(1, new JSONObject(voice.get(0)).getInt("onVoice"));
        panel().dismissAndUpdateRedDot();
        assertEquals(0, new JSONObject(voice.get(1)).getInt("onVoice"));
        bridge.unRegisterOutputStateListener();
        await(() -> panel() == null);
    }

    @Test
    public void z1_wrongTokenOrClientReachCallbackAsServerError() throws Exception {
        // The server's 401 and its message reach the callback unchanged as the error's code and
        // message.
        Result<Void> wrongToken = openPanelWith(CLIENT, "not-the-token");
        assertEquals(401, wrongToken.error.code);
        assertEquals("invalid sign for client " + CLIENT, wrongToken.error.message);
        Result<Void> unknown = openPanelWith("nobody", TOKEN);
        assertEquals("unknown client: nobody", unknown.error.message);
    }

    @Test
    public void z2_noSplashForOtherDimensions() throws Exception {
        // This init sets no dimension set, so no splash matches it and no panel opens.
        TapBillboardImpl impl = init(CLIENT, TOKEN);
        Result<Void> result = new Result<>();
        impl.openSplashPanel(activity, result, null);
        await(() -> result.error != null);
        assertEquals("no splash data", result.error.message);
        assertNull(panel());
    }

    /**
     * Inits a fresh instance with the given credentials and returns once openPanel's error has
     * arrived.
     */
    private Result<Void> openPanelWith(String client, String token) throws Exception {
        Result<Void> result = new Result<>();
        init(client, token).openPanel(activity, result, null);
        await(() -> result.error != null);
        return result;
    }

    private TapBillboardImpl init(String client, String token) {
        TapBillboardImpl impl = new TapBillboardImpl();
        // Only the server URL is set in the billboard config, with no dimension set.
        impl.init(new TapConfig.Builder().withAppContext(activity).withClientId(client).withClientToken(token)
                .withBillboardConfig(new com.tds.common.entities.TapBillboardConfig.Builder().withServerUrl(server.baseUrl()).build()).build());
        return impl;
    }

    private TapBillboardDialogFragment panel() {
        // Finds the panel by its fragment tag; null while no panel is attached.
        return (TapBillboardDialogFragment) activity.getFragmentManager().findFragmentByTag("TapBillboardDialogFragment");
    }

    private WebView panelWebView() throws Exception {
        await(() -> panel() != null && panel().getDialog() != null && panel().getDialog().isShowing());
        // The WebView is the first child of the dialog's container.
        return (WebView) ((ViewGroup) panel().getDialog().findViewById(R.id.containerFrameLayout)).getChildAt(0);
    }

    private TextView marquee() {
        return activity.getWindow().getDecorView().findViewById(R.id.mtv_marquee);
    }

    /** The font cache's file of the text's typeface; Robolectric names a typeface from a file by its file name. */
    private static File fontFile(TextView text) {
        String family = ((ShadowLegacyTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName();
        return new File(TapCommon.getTapConfig().appContext.getCacheDir(), "billboard_font_cache/" + family);
    }

    private BadgeDetails badge() throws Exception {
        Result<BadgeDetails> result = new Result<>();
        TapBillboard.getBadgeDetails(result);
        await(() -> result.done);
        // Null when the query failed, since only onSuccess sets value.
        return result.value;
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            // Counts exact matches of a whole log line, status included.
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (50 ms of its clock a step) until the condition holds, for up to 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each step advances the looper clock 50 ms and sleeps 10 ms of real time so server and
        // SDK threads can answer; after 1000 steps the assertion below fails if the condition
        // still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static class Result<T> implements Callback<T> {
        /**
         * The fields are volatile because the SDK may call back on a thread other than the test's.
         */
        volatile boolean done;
        volatile T value;
        volatile TapBillboardException error;

        @Override
        public void onSuccess(T result) {
            value = result;
            // done is written after value, so a reader that sees done also sees the value.
            done = true;
        }

        @Override
        public void onError(TapBillboardException e) {
            error = e;
            done = true;
        }
    }
}
