/*
 * Holds one shared location for ad requests. The host sets it through setLocation, or
 * requestLocation takes it from the device's last known fixes. Whichever runs later wins, and the
 * field stays null until one of them sets it.
 */
package com.tapsdk.tapad.data;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.internal.utils.PermissionUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;

/**
 * The location the ad requests carry: the device's last known one, or the host's.
 */
public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    public volatile TapAdLocation location;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public void setLocation(TapAdLocation location) {
        this.location = location;
    }

    /**
     * Takes the newest last known fix of any provider, when a location permission is held;
     * otherwise nothing is set.
     */
    public void requestLocation() {
        Context context = AppContextHolder.APP_CONTEXT;
        // Returns when there is no app context or neither permission is held. The && binds tighter
        // than ||, so either fine or coarse permission is enough.
        if (context == null
                || !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        try {
            android.location.LocationManager manager =
                    (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are checked. A provider with no fix is skipped, and on equal
            // times the fix found first is kept.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                location = new TapAdLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy());
            }
        } catch (SecurityException e) {
            TapADLogger.e("location error:" + e);
        }
    }
}
