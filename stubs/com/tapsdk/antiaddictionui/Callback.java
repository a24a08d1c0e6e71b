// Stand-in for the outside play-time-limit kit's UI-layer result callback (not served by any registry).
package com.tapsdk.antiaddictionui;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
