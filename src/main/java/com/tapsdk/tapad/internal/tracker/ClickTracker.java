/*
 * Sends a plain GET to the click URL on the RxJava io scheduler through one shared instance. It
 * logs the response code and swallows any failure, so the caller never sees it.
 */
package com.tapsdk.tapad.internal.tracker;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.schedulers.Schedulers;

/**
 * Reports an ad's click URL to the ad server in the background; the answer is not read.
 */
public class ClickTracker {
    private static final ClickTracker INSTANCE = new ClickTracker();

    public static ClickTracker getInstance() {
        return INSTANCE;
    }

    public void track(final String clickUrl) {
        // Null or empty URLs are ignored and schedule no work.
        if (clickUrl == null || clickUrl.length() == 0) {
            return;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(clickUrl).openConnection();
                    // getResponseCode is what sends the request and waits for the status.
                    TapADLogger.d("click reported: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    TapADLogger.e("click report failed: " + e);
                }
            }
        });
    }
}
