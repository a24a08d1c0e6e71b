/*
 * Resolves a font URL to a Typeface through three tiers: an in-memory map, a DiskLruCache
 * directory under the app cache, and a download. getTypeFaceByFontUrl checks memory first, then
 * opens the disk cache lazily and looks up the entry keyed by the Base64 of the URL; a disk hit is
 * decoded and kept in memory. On a miss, callbacks are queued in callbackCache so that later
 * requests for a URL already queued only add their callback. The download runs on the RxJava io
 * scheduler, writes through a disk-cache editor, and is delivered on the Android main thread,
 * where each queued callback gets the same Typeface or error before the queue is dropped.
 */
package com.tapsdk.billboard.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.tds.common.TapCommon;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.tds.common.io.IoUtil;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontCacheUtil {

  /**
   * Bounds applied by calculateDiskCacheSize: 50 MiB is 52,428,800 bytes and 20 MiB is 20,971,520
   * bytes.
   */
  private final static int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 50; // 最大 50MB
  private final static int MIN_DISK_CACHE_SIZE = 1024 * 1024 * 20; // 最小 20MB

  /**
   * Called synchronously for an invalid URL or a cache hit, and on the main thread after a
   * download.
   */
  public interface FontCallback {

    void onSuccess(final Typeface typeface);

    void onFail(Throwable error);
  }

  /**
   * 全局变量缓存
   */
  private final HashMap<String, Typeface> fontCache = new HashMap<>();
  /**
   * URLs with a download in flight, mapped to the callbacks waiting for it. The presence of a key
   * is what stops a second download for the same URL. The entry is removed after a failure, or
   * after a success that produced an existing file.
   */
  private final HashMap<String, List<FontCallback>> callbackCache = new HashMap<>();
  /**
   * Opened once by initFontFileCache, and stays null if opening failed, in which case the disk
   * lookup is skipped.
   */
  private DiskLruCache fontFileCache;

  private FontCacheUtil() {
  }

  /**
   * Returns the one instance held by the Single enum, which is built when that enum is first
   * initialised.
   */
  public static FontCacheUtil getInstance() {
    return Single.INSTANCE.fontCacheUtil;
  }

  /**
   * An empty or null URL fails at once. A null callback is accepted on every path and simply
   * receives nothing.
   */
  public void getTypeFaceByFontUrl(final String url, final FontCacheUtil.FontCallback callback) {
    if (TextUtils.isEmpty(url)) {
      if (callback != null) {
        callback.onFail(new RuntimeException("invalid url"));
      }
      return;
    }

    Typeface typeface = fontCache.get(url);
    if (typeface != null) {
      if (callback != null) {
        callback.onSuccess(typeface);
      }
      return;
    }

    // 初始化文件缓存
    initFontFileCache(TapCommon.getTapConfig().appContext);

    // 从文件缓存里获取
    final String encodeKey = new String(Base64.encode(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP));
    File downloadedFile = null;
    if (fontFileCache != null) {
      try {
        // The key is the URL-safe Base64 of the URL, whose alphabet has no slash, so any URL
        // becomes a single entry name in the cache directory.
        DiskLruCache.Value value = fontFileCache.get(encodeKey);
        if (value != null) {
          downloadedFile = value.getFile(0);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // A disk hit also needs the entry file to still exist; otherwise control falls through to the
    // download branch.
    if (downloadedFile != null && downloadedFile.exists()) {
      typeface = Typeface.createFromFile(downloadedFile);
      fontCache.put(url, typeface);
      if (callback != null) {
        callback.onSuccess(typeface);
      }
    } else {
      // 从 url 下载
      if (callbackCache.containsKey(url)) {
        // A download for this URL is already running, so only the callback is queued; it fires
        // when that download finishes.
        cacheCallback(url, callback);
        return;
      }
      // This is the first request for the URL: its callback is registered before the one download
      // starts, and the download's result fans out to everyone queued under the URL.
      cacheCallback(url, callback);
      Observable.create(new Observable.OnSubscribe<File>() {
        @Override
        public void call(Subscriber<? super File> subscriber) {
          DiskLruCache.Editor editor = null;
          try {
            // The cache is opened with one value per entry, so index 0 is the only file of the
            // editor.
            editor = fontFileCache.edit(encodeKey);
            File downloadedFile = editor.getFile(0);
            IoUtil.copy(new URL(url).openStream(), downloadedFile);
            editor.commit();
            // The commit moves the editor's file into the entry, so the entry's file is emitted.
            subscriber.onNext(fontFileCache.get(encodeKey).getFile(0));
            subscriber.onCompleted();
          } catch (Exception e) {
            subscriber.onError(e);
          } finally {
            // If the copy or the commit threw, abortUnlessCommitted discards the partial file so
            // no broken entry is left behind; after a successful commit it does nothing.
            if (editor != null) {
              editor.abortUnlessCommitted();
            }
          }
        }
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<File>() {
            @Override
            public void call(File downloadedFile) {
              // The Typeface is built on the main thread. Every queued callback then receives it,
              // including callbacks added while the download ran.
              if (downloadedFile != null && downloadedFile.exists()) {
                Typeface typeface = Typeface.createFromFile(downloadedFile);
                fontCache.put(url, typeface);

                List<FontCallback> list = callbackCache.get(url);
                if (list != null && list.size() > 0) {
                  for (final FontCallback curCallback : list) {
                    curCallback.onSuccess(typeface);
                  }
                  list.clear();
                }
                callbackCache.remove(url);
              }
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              // Each waiting callback gets the same throwable. Removing the key lets a later
              // request start the download again.
              List<FontCallback> list = callbackCache.get(url);
              if (list != null && list.size() > 0) {
                for (final FontCallback callback : list) {
                  callback.onFail(throwable);
                }
                list.clear();
              }
              callbackCache.remove(url);
              TapBillboardLogger.e("marquee font download fail error = " + throwable.getMessage());
            }
          });
    }
  }

  /**
   * Appends to the URL's waiting list and creates the list on first use. A null callback or empty
   * URL is ignored, and a callback passed twice is stored twice and so called twice.
   */
  private void cacheCallback(String url, FontCallback callback) {
    if (TextUtils.isEmpty(url) || callback == null) {
      return;
    }
    List<FontCallback> list = callbackCache.get(url);
    if (list == null) {
      list = new ArrayList<>();
    }
    list.add(callback);
    callbackCache.put(url, list);
  }

  // 初始化文件缓存
  private void initFontFileCache(Context context) {
    // Only the first call does any work. It opens the cache with app version 0 and one file per
    // entry, sized by calculateDiskCacheSize.
    if (fontFileCache == null) {
      File cacheDir = new File(context.getCacheDir(), "billboard_font_cache");
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      long diskCacheSize = calculateDiskCacheSize(cacheDir);
      try {
        fontFileCache = DiskLruCache.open(cacheDir, 0, 1, diskCacheSize);
      } catch (IOException e) {
        e.printStackTrace();
        fontFileCache = null;
      }
    }
  }

  // 计算磁盘缓存的最大字节数(最小 20MB，最大 50MB）
  private long calculateDiskCacheSize(File dir) {
    // Example: a 1 GiB volume gives 1,073,741,824 / 50 ≈ 21.5 MB, which is kept. 64 GiB gives
    // about 1.37 GB, which is cut to 50 MiB. 512 MiB gives about 10.7 MB, which is raised to 20
    // MiB. If StatFs rejects the path, the 20 MiB default stands.
    long size = MIN_DISK_CACHE_SIZE;
    try {
      StatFs statFs = new StatFs(dir.getAbsolutePath());
      // Block count times block size is the volume's total capacity, not its free space.
      long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
      // Target 2% of the total space.
      size = available / 50;
    } catch (IllegalArgumentException ignored) {
    }
    // Bound inside min/max size for disk cache.
    return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
  }

  /**
   * Enum holder whose one constant builds the FontCacheUtil; JVM class initialisation makes that
   * construction happen once.
   */
  enum Single {
    INSTANCE;
    FontCacheUtil fontCacheUtil;

    Single() {
      fontCacheUtil = new FontCacheUtil();
    }
  }
}
