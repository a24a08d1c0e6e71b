// Stand-in for the outside play-time-limit kit (not served by any registry): a plain local compliance
// session bound to the user id given at startup, answering from the calls it has seen.
// Codes told to the init callback: LOGIN_SUCCESS (500) after startup, EXITED (1000) after exit; the map holds "userId".
// Settings, Java system properties read at each call: antiaddiction.allowance.minutes (play time per user, default 90),
// antiaddiction.pay.limit (spending limit per user, in the unit of amount, default 200), antiaddiction.age.range (default 8).
// Play time and spending are kept per user id for the life of the process.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AntiAddictionUIKit {
    public static final int LOGIN_SUCCESS = 500;
    public static final int EXITED = 1000;

    private static Config config;
    private static AntiAddictionUICallback callback;
    private static final Map<String, Long> playedMillis = new HashMap<>();
    private static final Map<String, Integer> spent = new HashMap<>();
    private static String userId;
    private static String token;
    private static long enteredAt = -1;

    private AntiAddictionUIKit() {
    }

    private static int allowanceMinutes() {
        return Integer.getInteger("antiaddiction.allowance.minutes", 90);
    }

    private static int payLimit() {
        return Integer.getInteger("antiaddiction.pay.limit", 200);
    }

    private static int ageRange() {
        return Integer.getInteger("antiaddiction.age.range", 8);
    }

    public static synchronized void init(Activity activity, Config cfg, AntiAddictionUICallback cb) {
        config = cfg;
        callback = cb;
    }

    /** Starts userID's session (ending any other) and tells the callback; ignored before init. */
    public static synchronized void startup(Activity activity, String userID) {
        if (config == null) return;
        leaveGame();
        userId = userID;
        token = UUID.randomUUID().toString();
        tell(LOGIN_SUCCESS);
    }

    public static synchronized void enterGame() {
        if (userId != null && enteredAt < 0) enteredAt = System.currentTimeMillis();
    }

    public static synchronized void leaveGame() {
        if (userId != null && enteredAt >= 0) playedMillis.put(userId, played());
        enteredAt = -1;
    }

    public static synchronized void exit() {
        leaveGame();
        tell(EXITED);
        userId = null;
        token = null;
    }

    /** Seconds of play left, -1 without a session. */
    public static synchronized int getRemainingTime() {
        return userId == null ? -1 : (int) (remainingMillis() / 1000);
    }

    /** Whole minutes of play left, -1 without a session. */
    public static synchronized int getRemainingTimeInMinutes() {
        return userId == null ? -1 : (int) (remainingMillis() / 60000);
    }

    /** The setting's age range, -1 without a session. */
    public static synchronized int getAgeRange() {
        return userId == null ? -1 : ageRange();
    }

    public static synchronized String currentToken() {
        return token;
    }

    public static synchronized void checkPayLimit(Activity activity, int amount, Callback<CheckPayResult> cb) {
        if (userId == null) {
            cb.onError(new IllegalStateException("checkPayLimit before startup"));
            return;
        }
        int left = payLimit() - spent(userId);
        cb.onSuccess(new CheckPayResult(amount <= left, "amount " + amount + (amount <= left ? " fits" : " exceeds")
                + " the " + left + " left of the spending limit"));
    }

    public static synchronized void submitPayResult(int amount, com.tapsdk.antiaddiction.Callback<SubmitPayResult> cb) {
        if (userId == null) {
            cb.onError(new IllegalStateException("submitPayResult before startup"));
            return;
        }
        int total = spent(userId) + amount;
        spent.put(userId, total);
        cb.onSuccess(new SubmitPayResult(total));
    }

    private static int spent(String user) {
        Integer s = spent.get(user);
        return s == null ? 0 : s;
    }

    private static long played() {
        Long p = playedMillis.get(userId);
        return (p == null ? 0 : p) + (enteredAt >= 0 ? System.currentTimeMillis() - enteredAt : 0);
    }

    private static long remainingMillis() {
        return Math.max(0, allowanceMinutes() * 60000L - played());
    }

    private static void tell(int code) {
        if (callback == null) return;
        Map<String, Object> extras = new HashMap<>();
        extras.put("userId", userId);
        callback.onCallback(code, extras);
    }
}
