package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/**
 * The ad server's answer to an upload of user actions.
 */
public class UserActionResult {
    /**
     * How many actions the server took.
     */
    public final int accepted;

    public UserActionResult(JSONObject object) {
        accepted = object.optInt("accepted");
    }
}
