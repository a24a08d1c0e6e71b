/*
 * Writes SDK log lines under one tag. Debug lines appear only while the shared volatile flag is
 * set, and error lines are always written.
 */
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

public class TapADLogger {
    private static final String TAG = "TapAD";
    /**
     * Only d() checks this flag; DebugLogHelper turns it on.
     */
    static volatile boolean debug = false;

    public static void setDebug(boolean debug) {
        TapADLogger.debug = debug;
    }

    public static void d(String message) {
        // While the flag is off the message is dropped before reaching Log at all.
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
