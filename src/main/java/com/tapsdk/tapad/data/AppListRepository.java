/*
 * Collects the package names of installed apps when the host allows it and stores them in a shared
 * field that ad request bodies read. Until a load finishes, that field holds an empty list.
 */
package com.tapsdk.tapad.data;

import android.content.pm.PackageInfo;

import com.tapsdk.tapad.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The installed packages, read only when the host allows it; the ad requests carry the list.
 */
public class AppListRepository {
    private static final AppListRepository INSTANCE = new AppListRepository();

    /**
     * Each load replaces the whole list, and volatile lets readers on other threads see the newest
     * one.
     */
    public volatile List<String> appList = Collections.emptyList();

    public static AppListRepository getInstance() {
        return INSTANCE;
    }

    public Observable<List<String>> loadAppList(final boolean allowed) {
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> packages = new ArrayList<>();
                // When not allowed, the empty list still overwrites any earlier list.
                if (allowed) {
                    for (PackageInfo info : AppContextHolder.APP_CONTEXT.getPackageManager()
                            .getInstalledPackages(0)) {
                        packages.add(info.packageName);
                    }
                }
                appList = packages;
                return packages;
            }
        });
    }
}
