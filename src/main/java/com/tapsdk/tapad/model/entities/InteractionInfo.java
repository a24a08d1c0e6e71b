package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/**
 * What a click on an ad leads to. Type 1 is the advertised app (open, download or install);
 * any other type opens its deep link, or its landing page when there is no deep link.
 */
public class InteractionInfo {
    public final int interactionType;
    public final String deepLink;
    public final String landingUrl;

    public InteractionInfo(JSONObject object) {
        object = object == null ? new JSONObject() : object;
        interactionType = object.optInt("interaction_type");
        deepLink = object.optString("deep_link");
        landingUrl = object.optString("landing_url");
    }
}
