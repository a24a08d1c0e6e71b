/*
 * Wraps one GET of /config for the media id in a deferred Observable; a successful call stores its
 * result in the shared field before emitting it.
 */
package com.tapsdk.tapad.data;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.model.entities.AdConfiguration;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Fetches the ad server's configuration for the media; the last one fetched stays here.
 */
public class AdConfigRepository {
    private static final AdConfigRepository INSTANCE = new AdConfigRepository();

    /**
     * Volatile because AdHttp.open reads it, on any thread, for its timeouts; it stays null until
     * the first fetch succeeds.
     */
    public volatile AdConfiguration adConfiguration;

    public static AdConfigRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is sent until subscription, and each subscription sends a new request.
     */
    public Observable<AdConfiguration> fetchAdConfiguration(final TapAdConfig config) {
        return Observable.fromCallable(new Callable<AdConfiguration>() {
            @Override
            public AdConfiguration call() throws Exception {
                AdConfiguration configuration =
                        new AdConfiguration(AdHttp.call("/config?media_id=" + config.mMediaId, null));
                adConfiguration = configuration;
                return configuration;
            }
        });
    }
}
