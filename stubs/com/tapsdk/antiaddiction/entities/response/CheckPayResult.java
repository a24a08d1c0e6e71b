// Stand-in for the outside play-time-limit kit's spending check result (not served by any registry).
package com.tapsdk.antiaddiction.entities.response;

public class CheckPayResult {
    public final boolean status;
    public final String description;

    public CheckPayResult(boolean status, String description) {
        this.status = status;
        this.description = description;
    }
}
