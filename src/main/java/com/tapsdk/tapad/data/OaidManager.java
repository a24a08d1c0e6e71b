package com.tapsdk.tapad.data;

/**
 * The device's OAID that the ad requests carry, when known.
 */
public class OaidManager {
    private static final OaidManager INSTANCE = new OaidManager();

    public volatile String oaid = "";

    public static OaidManager getInstance() {
        return INSTANCE;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * An OAID comes only from a device maker's identifier service, and no such service is
     * reachable from here, so the OAID stays empty unless the host gives one (setOaid).
     */
    public void loadOaid() {
    }
}
