// Stand-in for the outside play-time-limit kit's payment receipt (not served by any registry).
package com.tapsdk.antiaddiction.entities.response;

public class SubmitPayResult {
    /** What the session has spent so far, this payment included. */
    public final int totalSpent;

    public SubmitPayResult(int totalSpent) {
        this.totalSpent = totalSpent;
    }
}
