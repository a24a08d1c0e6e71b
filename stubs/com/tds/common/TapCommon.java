// Stand-in for the outside common library's global config holder (not served by any registry).
package com.tds.common;

import com.tds.common.entities.TapConfig;

public class TapCommon {
    private static volatile TapConfig tapConfig;

    public static void init(TapConfig config) {
        tapConfig = config;
    }

    public static TapConfig getTapConfig() {
        return tapConfig;
    }
}
