package com.tapsdk.tapad;

/**
 * Lets the host decide which device data the ads may use. By default the installed app list and
 * the location may be read and the OAID is looked up; a host overrides what it wants to keep.
 */
public abstract class TapAdCustomController {

    /**
     * Whether the list of installed apps may be read.
     */
    public boolean alist() {
        return true;
    }

    /**
     * Whether the ads may ask the device for its location. When not, getTapAdLocation is used.
     */
    public boolean isCanUseLocation() {
        return true;
    }

    /**
     * The location the host gives in place of the device's own; null for none.
     */
    public TapAdLocation getTapAdLocation() {
        return null;
    }

    /**
     * The OAID the host knows; null or empty lets the ads look it up.
     */
    public String getDevOaid() {
        return null;
    }
}
