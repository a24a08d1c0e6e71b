// Stand-in for the outside play-time-limit kit's result callback (not served by any registry).
package com.tapsdk.antiaddiction;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
