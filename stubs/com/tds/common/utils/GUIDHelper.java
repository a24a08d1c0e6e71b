// Stand-in for the outside common library's device id (not served by any registry): one random id kept in SharedPreferences.
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    private volatile String uid;

    public synchronized void init(Context context) {
        if (uid != null) return;
        SharedPreferences sp = context.getSharedPreferences("tds_common_guid", Context.MODE_PRIVATE);
        String id = sp.getString("uid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uid", id).commit();
        }
        uid = id;
    }

    public String getUID() {
        return uid;
    }

    public boolean initialized() {
        return uid != null;
    }
}
