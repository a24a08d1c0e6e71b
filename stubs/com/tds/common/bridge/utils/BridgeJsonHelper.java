// Stand-in for the outside common library's bridge JSON helper (not served by any registry); Gson keeping nulls.
package com.tds.common.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BridgeJsonHelper {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
