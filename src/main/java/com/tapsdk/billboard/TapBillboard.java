/*
 * A static facade over a single TapBillboardImpl held in a final field, so every call in the app
 * reaches the same object. Most methods forward their arguments unchanged. getBadgeDetails is the
 * exception: it turns the implementation's Observable into Callback calls on the Android main
 * thread and wraps any error in a TapBillboardException. init must run before the panel methods
 * are used.
 */
package com.tapsdk.billboard;

import android.app.Activity;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tds.common.entities.TapConfig;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

public class TapBillboard {

  /**
   * The instance is created when the class loads, so it exists before init runs; init passes the
   * config to it rather than replacing it.
   */
  private static final ITapBillboard tapBillboard = new TapBillboardImpl();

  public static void init(TapConfig config) {
    tapBillboard.init(config);
  }

  public static void getBadgeDetails(final Callback<BadgeDetails> callback) {
    tapBillboard.getBadgeDetails()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<BadgeDetails>() {
          @Override
          public void call(BadgeDetails badgeDetails) {
            callback.onSuccess(badgeDetails);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            callback.onError(new TapBillboardException(throwable));
          }
        });
  }

  /**
   * 调用该方法之前，必须先调用
   * {@link TapBillboard#init(TapConfig)} 初始化SDK
   */
  public static void openPanel(Activity activity, Callback<Void> callback,
                               PanelShowStateListener panelShowStateListener) {
    tapBillboard.openPanel(activity, callback, panelShowStateListener);
  }

  /**
   * 调用该方法之前，必须先调用
   * {@link TapBillboard#init(TapConfig)} 初始化SDK
   */
  public static void openPanel(Activity activity,
                              Callback<Void> callback) {
    // This overload supplies no PanelShowStateListener, so its callers register nothing to be told
    // when the panel closes.
    tapBillboard.openPanel(activity, callback, null);
  }

  public static void openSplashPanel(Activity activity, Callback<Void> callback,
      PanelShowStateListener panelShowStateListener) {
    tapBillboard.openSplashPanel(activity, callback, panelShowStateListener);
  }

  public static void closeSplashPanel() {
    tapBillboard.closeSplashPanel();
  }

  /**
   * 仅在调用{@link TapBillboard#getBadgeDetails(Callback)} 获取首页跑马灯数据不方便的时候，再调用使用该方法
   */
  public static void startFetchMarqueeData(Activity activity) {
    tapBillboard.startFetchMarqueeData(activity);
  }

  /**
   * 结合{@link TapBillboard#startFetchMarqueeData(Activity)}一起使用
   */
  public static void stopFetchMarqueeData(boolean forbiddenPageGetMarqueeData) {
    tapBillboard.stopFetchMarqueeData(forbiddenPageGetMarqueeData);
  }

  /**
   * 添加自定义跑马灯链接支持
   */
  public static void registerCustomLinkListener(CustomLinkListener listener) {
    tapBillboard.registerCustomLinkListener(listener);
  }

  /**
   * 移除自定义跑马灯链接支持
   */
  public static void unRegisterCustomLinkListener(CustomLinkListener listener) {
    tapBillboard.unRegisterCustomLinkListener(listener);
  }

  /**
   * 设置跑马灯播放状态监听，调用时机，在初始化方法之后，参考开发参考《{@link TapBillboard#init(TapConfig)}》
   */
  public static void registerOutputStateListener(OutputStateListener outputStateListener) {
    tapBillboard.registerOutputStateListener(outputStateListener);
  }

  /**
   * 解除跑马灯播放状态监听
   */
  public static void unRegisterOutputStateListener() {
    // Although it is named unRegister here, it forwards to removeOutputStateListener, which takes
    // no argument.
    tapBillboard.removeOutputStateListener();
  }
}
