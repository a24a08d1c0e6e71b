package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/**
 * The ad server's settings for this media, fetched at init.
 */
public class AdConfiguration {
    /**
     * Connect and read timeout of the ad requests and material downloads.
     */
    public final int requestTimeoutMs;

    public AdConfiguration(JSONObject object) {
        requestTimeoutMs = object.optInt("request_timeout_ms", 15000);
    }
}
