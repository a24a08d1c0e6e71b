/*
 * Reports an ad operation's success, or the AdException it failed with.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.exceptions.AdException;

public interface Callback {
    void onSuccess();

    void onError(AdException exception);
}
