/*
 * Holds one shared map from string keys to AdSlot objects; the holder class creates the single
 * registry on the first getInstance call.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ads.AdSlot;

import java.util.HashMap;
import java.util.Map;

public class AdRegistry {
    private AdRegistry() {
    }

    public static AdRegistry getInstance() {
        return RegistryHolder.instance;
    }

    private static class RegistryHolder {
        private static final AdRegistry instance = new AdRegistry();
    }

    final Map<String, AdSlot> adsByKey = new HashMap<>();

    public AdSlot getAdapter(String key) {
        // Null when no slot was put under the key.
        return adsByKey.get(key);
    }

    public void putAdapter(String key, AdSlot adapter) {
        adsByKey.put(key, adapter);
    }
}
