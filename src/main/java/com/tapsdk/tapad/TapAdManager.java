/*
 * Sets up the ad SDK and keeps its configuration for later calls. init, guarded by a class lock
 * and a static flag, stores the configuration, starts configuration and app-list loading on io
 * threads with results observed on the main thread, sets up location and OAID, and registers a
 * package install receiver. createAdNative passes the stored configuration to each new loader and
 * tracks it until releaseAdNative removes it. uploadUserAction sends actions with the same
 * configuration and reports back on the main thread.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tapsdk.tapad.data.AdConfigRepository;
import com.tapsdk.tapad.data.LocationManager;
import com.tapsdk.tapad.data.OaidManager;
import com.tapsdk.tapad.data.UserActionModel;
import com.tapsdk.tapad.data.AppListRepository;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.debug.DebugLogHelper;
import com.tapsdk.tapad.internal.receiver.TapAdnPackageInstallReceiver;
import com.tapsdk.tapad.internal.utils.ActivityProvider;
import com.tapsdk.tapad.internal.utils.GUIDHelper;
import com.tapsdk.tapad.internal.utils.PermissionUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdConfiguration;
import com.tapsdk.tapad.model.entities.UserActionResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TapAdManager {

    /**
     * Set only as init's last step, so an init that throws partway leaves it false and a later
     * call repeats the whole setup.
     */
    private static volatile boolean initialized = false;

    private final Set<TapAdNative> tapAdNativeSet = new HashSet<>();

    /**
     * Null until init succeeds; createAdNative and uploadUserAction pass it on as is.
     */
    public volatile TapAdConfig tapAdConfig;

    private final UserActionModel userActionModel = new UserActionModel();

    /**
     * Returns the manager created by InstanceHolder's static block, which runs when that class is
     * first used.
     */
    public static TapAdManager get() {
        return InstanceHolder.get;
    }

    /**
     * Listens for package added and removed broadcasts on the application context; the package
     * scheme is needed because these intents carry package URIs. Failures are swallowed so init
     * continues.
     */
    private void registerPackageInstallReceiver(Context context) {
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");

            context.getApplicationContext()
                    .registerReceiver(new TapAdnPackageInstallReceiver(), intentFilter);
        } catch (Throwable t) {
        }
    }

    /**
     * Call after init, or the loader gets a null configuration; it stays in the set until
     * releaseAdNative is called with it.
     */
    public TapAdNative createAdNative(Context context) {
        TapAdNative tapAdNative = new TapAdNativeImpl(context, tapAdConfig);
        tapAdNativeSet.add(tapAdNative);
        return tapAdNative;
    }

    public void init(Context context, TapAdConfig tapAdConfig) {
        synchronized (TapAdManager.class) {
            // Repeated init calls after a successful one keep the first configuration; a null
            // configuration is ignored.
            if (initialized || tapAdConfig == null) {
                return;
            }

            this.tapAdConfig = tapAdConfig;

            if (tapAdConfig.mIsDebug) {
                DebugLogHelper.enableDebugMode();
            }
            GUIDHelper.INSTANCE.init(context);

            // init does not wait on this: the fetch runs on an io thread and may finish after init
            // returns.
            AdConfigRepository.getInstance()
                    .fetchAdConfiguration(tapAdConfig)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<AdConfiguration>() {
                                @Override
                                public void accept(
                                        AdConfiguration adConfiguration) throws Exception {
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });

            // Without a custom controller the app-list load is called with false.
            boolean alist = false;
            if (tapAdConfig.mCustomController != null) {
                alist = tapAdConfig.mCustomController.alist();
            }

            AppListRepository.getInstance()
                    .loadAppList(alist)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<List<String>>() {
                                @Override
                                public void accept(
                                        List<String> appList) throws Exception {
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });


            // Location and OAID setup happen only when a custom controller is set.
            if (tapAdConfig.mCustomController != null) {
                // Either the SDK requests location itself or it uses the location the host app
                // supplies through the controller.
                if (tapAdConfig.mCustomController.isCanUseLocation()) {
                    LocationManager.getInstance().requestLocation();
                } else {
                    LocationManager.getInstance().setLocation(tapAdConfig.mCustomController.getTapAdLocation());
                }

                // A null or empty developer OAID makes the SDK load one; any other value is used
                // as given.
                if (tapAdConfig.mCustomController.getDevOaid() == null
                        || tapAdConfig.mCustomController.getDevOaid().length() == 0) {
                    OaidManager.getInstance().loadOaid();
                } else {
                    OaidManager.getInstance().setOaid(tapAdConfig.mCustomController.getDevOaid());
                }
            }

            registerPackageInstallReceiver(context);

            initialized = true;
        }
    }

    public void releaseAdNative(TapAdNative tapAdNative) {
        tapAdNativeSet.remove(tapAdNative);
    }

    /**
     * Only the missing ones of phone state and fine location are requested, from the activity
     * resolved from the context; with both granted nothing happens, and errors are logged, not
     * thrown.
     */
    public void requestPermissionIfNecessary(Context context) {
        List<String> deniedPermissions = new ArrayList<>();
        List<String> permissions =
                Arrays.asList(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.size() > 0) {
            try {
                Activity adHostActivity = ActivityProvider.getActivity(context);
                PermissionUtils.requestPermissions(adHostActivity, deniedPermissions);

            } catch (Throwable e) {
                TapADLogger.e("request permission error:" + e);
            }
        }
    }

    /**
     * Uploads on an io thread; the callback, which must not be null, gets onSuccess or an
     * AdException wrapping the failure on the main thread.
     */
    public void uploadUserAction(final UserAction[] actions, final Callback callback) {
        userActionModel
                .uploadUserActions(actions, TapAdManager.get().tapAdConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<UserActionResult>() {
                            @Override
                            public void accept(UserActionResult userActionResult) throws Exception {
                                callback.onSuccess();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                callback.onError(new AdException(throwable));
                            }
                        });
    }

    public static class InstanceHolder {
        public static TapAdManager get;

        static {
            get = new TapAdManager();
        }
    }

}
