/*
 * Stores the application context of the first context passed to initAppContext; later calls leave
 * it unchanged.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class AppContextHolder {

    public static Context APP_CONTEXT;

    public static void initAppContext(Context appContext) {
        synchronized (AppContextHolder.class) {
            if(APP_CONTEXT == null) {
                APP_CONTEXT = appContext.getApplicationContext();
            }
        }
    }

}
