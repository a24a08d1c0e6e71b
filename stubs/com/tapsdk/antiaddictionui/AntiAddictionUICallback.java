// Stand-in for the outside play-time-limit kit's session callback (not served by any registry).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
