/*
 * Reports one analytics event by sending a GET to the tracking log store, with device, app and
 * region facts as query parameters plus the caller's own fields. submitEvent runs the request on
 * the io scheduler and ignores both the result and any error, so callers get no feedback. getXUA
 * packs a second set of facts into the single XUA parameter.
 */
package com.tapsdk.billboard.model;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import com.tapsdk.billboard.BuildConfig;
import com.tapsdk.billboard.constants.Constants;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TrackDataModel {

    private static TrackDataModel instance;

    /**
     * Created lazily on first call and then reused.
     */
    public static TrackDataModel getInstance() {
        if (instance == null) {
            instance = new TrackDataModel();
        }
        return instance;
    }

    public void submitEvent(final Activity activity, TapConfig tapConfig, Map<String, String> data) {
        // A null activity or config, or an activity no longer alive, ends the call silently with
        // nothing sent.
        if (activity == null) {
            return;
        }

        if (tapConfig == null) {
            return;
        }

        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_TRACK_NAME);
        Map<String, String> params = new HashMap<>();
        try {
            params.put("APIVersion", "0.6.0");
            params.put("client_id", tapConfig.clientId);
            params.put("os", "Android");
            // Portrait maps to "1"; landscape and any other orientation value map to "2".
            params.put("orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "2");
            params.put("area",
                    RegionUtil.getRegionType(tapConfig.regionType).equals(RegionType.CN) ?
                            "cn" : "intl");
            params.put("log_type", "events");
            params.put("time", String.valueOf(System.currentTimeMillis()));
            // A fresh random UUID per call gives each event its own log id.
            params.put("t_log_id", UUID.randomUUID().toString());
            params.put("sdk_vc", String.valueOf(BuildConfig.SDK_VERSION_CODE));
            params.put("sv", Build.VERSION.RELEASE);
            params.put("dv", DeviceUtils.getManufacturer());
            params.put("md", DeviceUtils.getModel());
            params.put("XUA", getXUA(tapConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Caller data goes in after the built-in keys, so a key such as os or time in data
        // replaces the value set above.
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // The empty error handler swallows network failures, so they don't reach the app.
        apiClient.getAsync("/logstores/web_tds_logs/track", params, new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Joins the map as key=value pairs separated by &, such as V=1&PN=tdsBillboard&...; since the
     * map is a HashMap, key order is not fixed.
     */
    private String getXUA(TapConfig tapConfig) {
        Map<String, String> xuaMap = new HashMap<>();
        xuaMap.put("V", "1");
        // region type 0 is the CN region
        if (tapConfig.regionType == 0) {
            xuaMap.put("PN", "tdsBillboard");
        } else {
            xuaMap.put("PN", "tdsBillboardIntl");
        }
        try {
            // A throw here leaves this and later keys out while V and PN remain.
            xuaMap.put("LANG", LocalizeManager.getPreferredLanguageString());
            xuaMap.put("UID", GUIDHelper.INSTANCE.getUID());
            xuaMap.put("PLT", "Android");
            xuaMap.put("SDKVC", String.valueOf(BuildConfig.SDK_VERSION_CODE));
            xuaMap.put("CID", tapConfig.clientId);
            xuaMap.put("DEB", Build.MANUFACTURER);
            xuaMap.put("DEM", Build.MODEL);
            xuaMap.put("OSV", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder xua = new StringBuilder();

        for (Map.Entry entry : xuaMap.entrySet()) {
            if (xua.length() != 0) {
                xua.append("&");
            }
            xua.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        return xua.toString();
    }
}
