/*
 * Each test builds a Robolectric activity, inits the service with a recording callback, and
 * asserts on the last JSON string that callback received. The same list also counts how many
 * answers arrived in total. One test walks a full session from startup through play time and
 * payments to exit. The other calls the payment checks without any startup.
 */
package com.tapsdk.antiaddictionui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapsdk.antiaddictionui.wrapper.TDSAntiAddictionUIServiceImpl;
import com.tds.common.bridge.BridgeCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The bridge service's calls as a game makes them, read from the JSON each one hands back.
@RunWith(RobolectricTestRunner.class)
public class TDSAntiAddictionUIServiceTest {
    private final List<String> results = new ArrayList<>();
    /**
     * init and the payment calls share this one callback, so results holds every answer in arrival
     * order.
     */
    private final BridgeCallback callback = results::add;
    private final TDSAntiAddictionUIServiceImpl service = new TDSAntiAddictionUIServiceImpl();

    private JSONObject last() throws Exception {
        // Parses the newest answer; it throws if nothing has arrived yet.
        return new JSONObject(results.get(results.size() - 1));
    }

    @Test
    public void gameOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.initImpl(activity, "client", true, false, callback);
        service.startup(activity, "player-1");
        // Startup answers with code 500 and the user id inside msg; after it, a token, an age
        // range and remaining seconds can be read.
        assertEquals(500, last().getInt("code"));
        assertEquals("player-1", last().getJSONObject("msg").getString("userId"));
        assertNotNull(service.currentToken());
        assertEquals("8", service.getAgeRange());
        assertEquals("5400", service.getRemainingTime());

        service.enterGame();
        // The first limit check of 150 passes and that amount is submitted. After it, a check of
        // 100 is refused with code 0 and a non-empty message.
        service.checkPayLimit(activity, 150, callback);
        assertEquals(1, last().getInt("code"));
        service.submitPayResult(150, callback);
        assertEquals(1, last().getInt("code"));
        assertEquals("success", last().getString("msg"));
        service.checkPayLimit(activity, 100, callback);
        assertEquals(0, last().getInt("code"));
        assertTrue(last().getString("msg").length() > 0);
        // The 20 ms sleep is the only time spent between enterGame and leaveGame.
        Thread.sleep(20);
        service.leaveGame();

        int left = Integer.parseInt(service.getRemainingTime());
        // That short session leaves slightly under 5400 s, the 90 minutes read before, and the
        // minute getter then reports 89.
        assertTrue(left < 5400 && left > 5300);
        assertEquals("89", service.getRemainingTimeInMinutes());
        service.exit();
        assertEquals(1000, last().getInt("code"));
        assertNull(service.currentToken());
        assertEquals("-1", service.getRemainingTime());
        // Five answers: startup, two limit checks, one submit and exit; init, enterGame and
        // leaveGame add none.
        assertEquals(5, results.size());
    }

    @Test
    public void payCallsBeforeStartupFail() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init without startup, so no user is set: the limit check fails with -1, submit answers 0
        // and the age range reads -1.
        service.initImpl(activity, "client", false, false, callback);
        service.checkPayLimit(activity, 1, callback);
        assertEquals(-1, last().getInt("code"));
        assertTrue(last().getString("msg").length() > 0);
        service.submitPayResult(1, callback);
        assertEquals(0, last().getInt("code"));
        assertEquals("-1", service.getAgeRange());
    }
}
