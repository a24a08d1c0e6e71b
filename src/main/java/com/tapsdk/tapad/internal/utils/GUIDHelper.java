package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id the ad requests carry: a random UUID made on first use and kept in the app's
 * preferences, so it stays the same across launches.
 */
public enum GUIDHelper {
    INSTANCE;

    private volatile String guid = "";

    public void init(Context context) {
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences("tapad_guid", Context.MODE_PRIVATE);
        String stored = preferences.getString("guid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("guid", stored).apply();
        }
        guid = stored;
    }

    public String getGuid() {
        return guid;
    }
}
