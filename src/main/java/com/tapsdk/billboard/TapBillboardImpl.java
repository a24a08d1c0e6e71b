/*
 * Implements the billboard SDK entry points on Android. Init sets the shared config, registers two
 * named HTTP clients, preloads a panel page and configures the marquee; getBadgeDetails, openPanel
 * and openSplashPanel refuse to run until init has finished. Announcement panels are web pages
 * shown one at a time in a single TapBillboardDialogFragment, and their URLs carry Base64-encoded
 * business and track parameters built from the config, the language and device data. Badge details
 * are cached for five minutes, and openPanel reads the close button image from them before showing
 * the navigate panel. The dialog's web callbacks fan out to registered link listeners, one voice
 * listener and per-call close listeners; dismissing the navigate panel can also clear the cached
 * red dot and submit a reading record.
 */
package com.tapsdk.billboard;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tapsdk.billboard.constants.Constants.BillboardType;
import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.entities.ListResponseBean;
import com.tapsdk.billboard.entities.UnreadItem;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.model.BadgeModel;
import com.tapsdk.billboard.model.BillboardDataModel;
import com.tapsdk.billboard.model.TrackDataModel;
import com.tapsdk.billboard.ui.MarqueeManager;
import com.tapsdk.billboard.ui.TapBillboardDialogFragment;
import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.TapCommon;
import com.tds.common.browser.PreLoader;
import com.tds.common.entities.Pair;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import com.tds.common.utils.GUIDHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapBillboardImpl implements ITapBillboard {
    private static final String TAG = "TapBillboard";

    /**
     * Static, so every instance shares one background thread. getBadgeDetails subscribes on it, so
     * its cache check runs on that thread rather than on the caller's.
     */
    static Scheduler single = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Set by init and null before it, so methods that read it rely on the initialized checks.
     */
    private TapConfig tapConfig;

    //控制SDK是否初始化
    private volatile boolean initialized = false;

    /**
     * Holds the one panel currently shown, navigate or splash. Both open paths return early while
     * it is added, and each dialog's onDismiss sets it back to null so a later open can build a
     * new one.
     */
    TapBillboardDialogFragment billboardDialogFragment;

    private BadgeModel badgeModel = new BadgeModel();

    private BillboardDataModel billboardDataModel = new BillboardDataModel();

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long FETCH_BADGE_INFO_INTERVAL = 5 * 60 * 1000;
    /**
     * -1 means the cache is stale. Any other value is the wall-clock millis of the last badge
     * answer from the server.
     */
    private long lastUpdateTime = -1;
    /**
     * Last badge answer from the server, written by the fetch and read by the cache check and by
     * the navigate panel's onDismiss, which may set showRedDot to 0 on this same object.
     */
    private volatile BadgeDetails cachedBadgeInfo = null;

    /**
     * Custom link listeners in a HashSet, so each listener is kept once and listeners are notified
     * in no defined order.
     */
    private Set<CustomLinkListener> listenerSet = new HashSet<>();

    //语音播报回调外链
    private OutputStateListener outputStateListener;

    @Override
    public void init(TapConfig tapConfig) {
        // A second call returns here and leaves the first config in place.
        if(initialized) {
            return;
        }
        this.tapConfig = tapConfig;
        //初始化TapCommon
        if(TapCommon.getTapConfig() == null) {
            TapCommon.init(tapConfig);
        }

        //修改serverUrl为国际版地址
        if(tapConfig.regionType != 0) {
            tapConfig.tapBillboardConfig.serverUrl = "https://{client_id}.billboard.ap-sg.tapapis.com".replace(
                    "{client_id}",
                    tapConfig.clientId.substring(0,Math.min(tapConfig.clientId.length(),8)));
        }

        // 初始化GUID
        GUIDHelper.INSTANCE.init(tapConfig.appContext);

        // 初始化skynet
        initSkynet();

        // 预加载webview
        preloadWebView();

        //初始化跑马灯
        MarqueeManager.getInstance().config(tapConfig, GUIDHelper.INSTANCE.getUID());

        // Set last, so the methods that check it see true only after the clients are registered
        // and preloading has started.
        initialized = true;
    }

    /**
     * 初始化skynet
     */
    private void initSkynet() {
        // Region 0 picks the domestic billboard host and any other region the international one,
        // each keyed by the same clientId prefix as in init. HostReplaceUtil may then substitute
        // the host before the client is registered under its name.
        TdsHttp.Client client = TdsHttp.newClientBuilder().build();
        String serverUrl = tapConfig.regionType == 0 ? "https://{client_id}.billboard.tds1.tapapis.cn".replace("{client_id}",
                tapConfig.clientId.substring(0,Math.min(tapConfig.clientId.length(),8))) : "https://{client_id}.billboard.ap-sg.tapapis.com".replace("{client_id}",
                tapConfig.clientId.substring(0,Math.min(tapConfig.clientId.length(),8)));
        serverUrl = serverUrl.replace("{client_id}",tapConfig.clientId.substring(0,Math.min(tapConfig.clientId.length(),8)));
        serverUrl = HostReplaceUtil.getInstance().getReplacedHost(serverUrl);
        TdsApiClient.Builder builder = new TdsApiClient.Builder()
                .baseUrl(serverUrl)
                .tdsClient(client);

        TdsApiClient tdsClient = builder.build();
        Skynet.getInstance().registerTdsClient("TapBillboardSDK", tdsClient);

        //注册TAP埋点
        TdsHttp.Client trackClient = TdsHttp.newClientBuilder().build();
        // The tracking host is chosen by RegionUtil's CN check rather than by testing regionType
        // against 0 directly.
        String trackServerUrl = RegionUtil.getRegionType(tapConfig.regionType) == RegionType.CN ? "https://tap-tds-data-bj.cn-beijing.log.aliyuncs.com" : "https://tap-tds-data-hk.log-global.aliyuncs.com";
        trackServerUrl = HostReplaceUtil.getInstance().getReplacedHost(trackServerUrl);
        TdsApiClient.Builder trackBuilder = new TdsApiClient.Builder()
                .baseUrl(trackServerUrl)
                .tdsClient(trackClient);

        TdsApiClient trackTdsClient = trackBuilder.build();
        Skynet.getInstance().registerTdsClient("TapBillboardTrackSDK", trackTdsClient);
    }

    /**
     * 预加载webview
     */
    private void preloadWebView() {
        // Asks for unread splash items on an IO thread, then preloads on the main thread the page
        // the user is likely to open first: the first unread splash if there is one, otherwise the
        // navigate page.
        billboardDataModel.queryUnreadItemAsync(tapConfig.clientId, GUIDHelper.INSTANCE.getUID(), tapConfig.tapBillboardConfig.dimensionSet, BillboardType.SPLASH.value, tapConfig.clientToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponseBean<UnreadItem>>() {
                    @Override
                    public void call(ListResponseBean<UnreadItem> unreadItemListResponseBean) {
                        // An answer with success false preloads nothing; only a thrown error falls
                        // back to the navigate page.
                        if (unreadItemListResponseBean.success) {
                            if (unreadItemListResponseBean.dataList != null && unreadItemListResponseBean.dataList.size() > 0) {
                                //加载splash
                                TapBillboardLogger.d("start preload splash");
                                PreLoader.getInstance().preload(generateTargetUrl(BillboardType.SPLASH.value, unreadItemListResponseBean.dataList.get(0).id));
                            } else {
                                //加载navigate
                                TapBillboardLogger.d("start preload navigate");
                                // -1 keeps splash_id out of the business parameters, since
                                // generateBusinessParams adds only ids above zero.
                                PreLoader.getInstance().preload(generateTargetUrl(BillboardType.NAVIGATE.value, -1));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TapBillboardLogger.d("fetch splash fail error = " + throwable.getMessage());
                        //加载navigate
                        TapBillboardLogger.d("start preload navigate");
                        PreLoader.getInstance().preload(generateTargetUrl(BillboardType.NAVIGATE.value, -1));
                    }
                });
    }

    @Override
    public Observable<BadgeDetails> getBadgeDetails() {
        // Fails through the Observable instead of throwing, so callers see the error in onError.
        if(!initialized) {
            return Observable.error(new IllegalStateException("TapBillboard not initialized"));
        }
        // Creating the source lazily moves the cache check to subscription time on the single
        // scheduler, not the moment this method is called.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onNext(null);
            }
        }).flatMap(new Func1<Void, Observable<? extends BadgeDetails>>() {
            @Override
            public Observable<? extends BadgeDetails> call(Void aVoid) {
                // A cache hit needs a stored answer younger than 300000 ms. An answer at t = 0 is
                // reused at t = 299999 ms and refetched from t = 300000 ms on, because the
                // comparison is strict.
                if(cachedBadgeInfo != null && lastUpdateTime != -1 && System.currentTimeMillis() - lastUpdateTime < FETCH_BADGE_INFO_INTERVAL) {
                    //缓存有效, 不需要获取
                    return Observable.just(cachedBadgeInfo);
                }
                // Marks the cache stale before fetching, so if the request fails the next call
                // fetches again instead of reusing the old answer.
                lastUpdateTime = -1;
                return badgeModel.queryBadgeDetailsAsync(tapConfig.clientId,
                        GUIDHelper.INSTANCE.getUID(),
                        tapConfig.tapBillboardConfig.dimensionSet,
                        BillboardType.NAVIGATE.value,
                        tapConfig.clientToken)
                .map(new Func1<BadgeDetails, BadgeDetails>() {
                    @Override
                    public BadgeDetails call(BadgeDetails badgeDetails) {
                        // Only a server answer fills the cache, so the five-minute window runs
                        // from that answer and cache hits don't restart it.
                        cachedBadgeInfo = badgeDetails;
                        lastUpdateTime = System.currentTimeMillis();
                        return badgeDetails;
                    }
                });
            }
        })
                .subscribeOn(single);
    }

    /**
     * Joins lang, splash_id, dimension_list, template and query_nameless as key=value pairs with
     * '&', in HashMap iteration order rather than insertion order. The result is Base64-encoded
     * URL-safe with no padding or line breaks, so '+' and '/' become '-' and '_' and no '=' is
     * added.
     */
    private String generateBusinessParams(String type, int splashId) {
        String language = LocalizeManager.getPreferredLanguageString();
        // A null or empty type falls back to the navigate template.
        if (TextUtils.isEmpty(type)) {
            type = BillboardType.NAVIGATE.value;
        }

        Map<String, String> paramsMap = new HashMap<>();

        if (language != null && language.length() > 0) {
            paramsMap.put("lang", language);
        }
        // Only positive ids are sent; the navigate page passes -1, which leaves the key out.
        if (splashId > 0) {
            paramsMap.put("splash_id", splashId + "");
        }
        // Each dimension pair becomes its own one-key object, so the pairs (a,1) and (b,2) give
        // [{"a":"1"},{"b":"2"}].
        if (tapConfig.tapBillboardConfig.dimensionSet.size() > 0) {
            JSONArray dimenArray = new JSONArray();
            for (Pair<String, String> pair : tapConfig.tapBillboardConfig.dimensionSet) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put(pair.first, pair.second);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dimenArray.put(obj);
            }
            paramsMap.put("dimension_list", dimenArray.toString());
        }

        if (type != null && type.length() > 0) {
            paramsMap.put("template", type);
        }
        paramsMap.put("query_nameless", tapConfig.clientToken);

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            // Null or empty values are dropped, so an empty clientToken leaves query_nameless out
            // entirely.
            if (entry.getKey() == null || entry.getKey().length() == 0 || entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }

            if (builder.length() != 0) {
                builder.append('&');
            }
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
        }

        // 日志中隐藏clientToken
        String logParams = builder.toString();
        if (!TextUtils.isEmpty(tapConfig.clientToken)) {
            logParams = logParams.replace(tapConfig.clientToken, "***");
        }
        Log.d(TAG, "business:" + logParams);

        return new String(Base64.encode(builder.toString().getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Builds the track value from the OS name, OS version, manufacturer, model and SDK version
     * code, adding DEVICEID only once GUIDHelper is initialized. Joining, empty-value skipping and
     * Base64 encoding work as in generateBusinessParams.
     */
    private String generateTrackParams() {
        Map<String, String> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("SV", Build.VERSION.RELEASE);
        map.put("DEB", Build.MANUFACTURER);
        map.put("DEM", Build.MODEL);
        map.put("SDKVC", String.valueOf(BuildConfig.SDK_VERSION_CODE));
        if(GUIDHelper.INSTANCE.initialized()) {
            map.put("DEVICEID", GUIDHelper.INSTANCE.getUID());
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getKey().length() == 0 || entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }

            if (builder.length() != 0) {
                builder.append('&');
            }
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
        }

        Log.d(TAG, "track:" + builder.toString());

        return new String(Base64.encode(builder.toString().getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }


    /**
     * The panel URL is serverUrl + /webapp/ + clientId with business and track parameters. The
     * TreeMap sorts the parameters, so business always comes before track. It reads
     * tapBillboardConfig.serverUrl, so it reflects the region change that init makes.
     */
    private String generateTargetUrl(String type, int splashId){
        String serverUrl = tapConfig.tapBillboardConfig.serverUrl+"/webapp/";
        serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";

        String url = serverUrl + tapConfig.clientId;
        Map<String, String> params = new TreeMap<>();
        params.put("business", generateBusinessParams(type, splashId));
        params.put("track", generateTrackParams());
        return HttpUtil.buildUrl(url, params);

    }

    /**
     * Builds and shows the navigate panel. If a panel is already added, it returns without calling
     * either callback method.
     */
    private void openPanelReal(final Activity activity, final Callback<Void> callback, String closeBtnImgUrl, PanelShowStateListener showStateListener) {
        if(billboardDialogFragment != null && billboardDialogFragment.isAdded()) {
            return;
        }
        billboardDialogFragment = TapBillboardDialogFragment.newInstance(generateTargetUrl(BillboardType.NAVIGATE.value, -1), closeBtnImgUrl, tapConfig.clientId);
        billboardDialogFragment.setWebCallback(new TapBillboardDialogFragment.WebCallback() {
            @Override
            public void onDismiss(boolean shouldClear) {
                billboardDialogFragment = null;
                if(shouldClear && cachedBadgeInfo != null) {
                    cachedBadgeInfo.showRedDot = 0;
                }
                if(shouldClear) {
                    badgeModel.submitReadingRecord(tapConfig.clientId, GUIDHelper.INSTANCE.getUID(), 1, tapConfig.clientToken)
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
            }

            @Override
            public void onCustomUrlClick(String url) {
                for(CustomLinkListener listener : listenerSet) {
                    listener.onCustomUrlClick(url);
                }
            }

            @Override
            public void onClose() {
                //埋点
                trackCloseEvent(activity, BillboardType.NAVIGATE.value);
                //点击关闭按钮回调
                if(showStateListener!=null){
                    showStateListener.onClose();
                }

            }

            @Override
            public void onPlayVoice() {
                if(outputStateListener!=null) outputStateListener.onPlayVoice();
            }

            @Override
            public void onStopVoice() {
                if(outputStateListener!=null) outputStateListener.onStopVoice();
            }
        });
        //显示公告面板
        billboardDialogFragment.show(activity.getFragmentManager(), "TapBillboardDialogFragment");
        // onSuccess follows show() synchronously, so it signals that the show was requested, not
        // that the dialog is already visible. The callback must be non-null here.
        callback.onSuccess(null);
    }

    private void openPanelReal(final Activity activity, final Callback<Void> callback, String closeBtnImgUrl) {
        openPanelReal(activity,callback,closeBtnImgUrl,null);
    }

    @Override
    public void openPanel(final Activity activity, final Callback<Void> callback, PanelShowStateListener showStateListener) {
        // callback is used without a null check, so callers must pass one.
        if(!initialized) {
            callback.onError(new TapBillboardException(new IllegalStateException("TapBillboard not initialized")));
            return;
        }
        // Badge details supply the close button image. A fetch error is wrapped in
        // TapBillboardException and the panel is not opened.
        getBadgeDetails().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BadgeDetails>() {
                    @Override
                    public void call(BadgeDetails badge) {
                        openPanelReal(activity, callback, badge.closeButtonImg, showStateListener);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(new TapBillboardException(throwable));
                    }
                });
    }

    @Override
    public void registerCustomLinkListener(CustomLinkListener customLinkListener) {
        if(listenerSet.contains(customLinkListener)) {
            return;
        }
        listenerSet.add(customLinkListener);
    }

    @Override
    public void unRegisterCustomLinkListener(CustomLinkListener customLinkListener) {
        listenerSet.remove(customLinkListener);
    }

    @Override
    public void openSplashPanel(final Activity activity, final Callback<Void> callback,PanelShowStateListener onClosePanelListener) {
        // Unlike openPanel, callback may be null here; every path checks it before use.
        if(!initialized) {
            if(callback != null) {
                callback.onError(new TapBillboardException(new IllegalStateException("TapBillboard not initialized")));
            }
            return;
        }
        billboardDataModel.queryUnreadItemAsync(tapConfig.clientId,GUIDHelper.INSTANCE.getUID(), tapConfig.tapBillboardConfig.dimensionSet, BillboardType.SPLASH.value, tapConfig.clientToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponseBean<UnreadItem>>() {
                    @Override
                    public void call(ListResponseBean<UnreadItem> unreadItemListResponseBean) {
                        // Only the first unread item is shown. An unsuccessful answer or an empty
                        // list reports error code -1.
                        if(unreadItemListResponseBean.success && unreadItemListResponseBean.dataList != null && unreadItemListResponseBean.dataList.size() > 0) {
                            UnreadItem data = unreadItemListResponseBean.dataList.get(0);
                            // delayTime is the item's remaining lifetime on the server's own
                            // clock: expireTime 1000 and now 400 give 600, which is passed on as
                            // the panel's delayed close time.
                            long delayTime = data.expireTime - unreadItemListResponseBean.now ;
                            openSplashPanelReal(activity, callback, data.id,delayTime,onClosePanelListener);
                        } else {
                            if (callback != null) {
                                callback.onError(new TapBillboardException(-1,"no splash data"));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onError(new TapBillboardException(throwable));
                        }
                    }
                });

    }

    /**
     * Uses the same single-panel guard as the navigate path. The splash panel's onDismiss only
     * releases the reference and neither touches the badge cache nor submits a reading record.
     */
    private void openSplashPanelReal(final Activity activity, final Callback<Void> callback,int splashId,long delayCloseTime,PanelShowStateListener onClosePanelListener) {
        if(billboardDialogFragment != null && billboardDialogFragment.isAdded()) {
            return;
        }
        billboardDialogFragment = TapBillboardDialogFragment.newInstance(generateTargetUrl(BillboardType.SPLASH.value, splashId),tapConfig.clientId, BillboardType.SPLASH,delayCloseTime);

        billboardDialogFragment.setWebCallback(new TapBillboardDialogFragment.WebCallback() {
            @Override
            public void onDismiss(boolean shouldClear) {
                billboardDialogFragment = null;
            }

            @Override
            public void onCustomUrlClick(String url) {
                for(CustomLinkListener listener : listenerSet) {
                    listener.onCustomUrlClick(url);
                }
            }

            @Override
            public void onClose() {
                if(onClosePanelListener!=null){
                    onClosePanelListener.onClose();
                }
            }

            @Override
            public void onPlayVoice() {
                if(outputStateListener!=null) outputStateListener.onPlayVoice();
            }

            @Override
            public void onStopVoice() {
                if(outputStateListener!=null) outputStateListener.onStopVoice();
            }
        });


        //显示开屏公告面板
        billboardDialogFragment.show(activity.getFragmentManager(), "TapBillboardDialogFragment");
        if (callback != null) {
            callback.onSuccess(null);
        }
    }


    @Override
    public void closeSplashPanel() {
        // Acts only on an added panel of splash type, so a navigate panel that is showing stays
        // open.
        if (billboardDialogFragment != null && billboardDialogFragment.getType().equals(BillboardType.SPLASH.value) && billboardDialogFragment.isAdded()) {
            billboardDialogFragment.dismissAndUpdateRedDot();
        }
    }

    /**
     * 开始轮询跑马灯
     * @param act 指定TapTap跑马灯区域
     */
    @Override
    public void startFetchMarqueeData(Activity act) {
        // Delegates to the marquee singleton configured in init.
        MarqueeManager.getInstance().startFetchMarqueeData(act);
    }

    /**
     * 停止跑马灯
     * @param needDelay 是否需要延迟停止拉取数据（等待当前跑马灯结束）
     */
    @Override
    public void stopFetchMarqueeData(boolean needDelay) {
        MarqueeManager.getInstance().stopFetchMarqueeData(needDelay);
    }

    /**
     * 注册语音播放回调外链监听器
     */
    @Override
    public void registerOutputStateListener(OutputStateListener outputStateListener) {
        // Only one voice listener is kept, and registering replaces the previous one. Both panel
        // types read this field when the web page plays or stops voice.
        this.outputStateListener = outputStateListener;
    }
    /**
     *移除语音播放回调外链监听器
     */
    @Override
    public void removeOutputStateListener(){
        this.outputStateListener = null;
    }

    private String getXUA() {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("V", "1");
        if (tapConfig.regionType == 0) {
            fieldMap.put("PN", "tdsBillboard");
        } else {
            fieldMap.put("PN", "tdsBillboardIntl");
        }
        fieldMap.put("LANG", LocalizeManager.getPreferredLanguageString());
        fieldMap.put("UID", GUIDHelper.INSTANCE.getUID());
        fieldMap.put("PLT", "Android");
        fieldMap.put("DEB", Build.MANUFACTURER);
        fieldMap.put("DEM", Build.MODEL);
        fieldMap.put("OSV", Build.VERSION.RELEASE);
        fieldMap.put("SDKVC", String.valueOf(BuildConfig.SDK_VERSION_CODE));
        fieldMap.put("CID", tapConfig.clientId);

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            if (builder.length() != 0) {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Sends a close-click event tagged with the panel template through TrackDataModel; before init
     * nothing is sent.
     */
    private void trackCloseEvent(Activity activity, String type) {
        if (!initialized) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("template", type);
        map.put("action", "click");
        map.put("type", "close");

        TrackDataModel.getInstance().submitEvent(activity, tapConfig, map);
    }
}
