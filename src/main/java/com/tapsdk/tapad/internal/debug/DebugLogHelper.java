/*
 * Turns on the shared logger's debug output.
 */
package com.tapsdk.tapad.internal.debug;

import com.tapsdk.tapad.internal.utils.TapADLogger;

public class DebugLogHelper {
    public static void enableDebugMode() {
        TapADLogger.setDebug(true);
    }
}
