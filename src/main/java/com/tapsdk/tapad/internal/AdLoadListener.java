/*
 * Callback through which an ad load reports an error code and message.
 */
package com.tapsdk.tapad.internal;

public interface AdLoadListener {
    void onError(int code, String message);
}
