/*
 * Defines the contract that TapBillboard forwards every call to. Badge details come back as an
 * RxJava Observable. The panel operations report through a Callback<Void> and an optional
 * PanelShowStateListener. Marquee fetching is controlled by paired start and stop calls. The
 * custom-link and output-state listeners are registered and removed separately.
 */
package com.tapsdk.billboard;

import android.app.Activity;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tds.common.entities.TapConfig;
import rx.Observable;

public interface ITapBillboard {

  void init(TapConfig config);

  Observable<BadgeDetails> getBadgeDetails();

  /**
   * 调用该方法之前，必须已经调用
   * {@link com.tapsdk.billboard.ITapBillboard#init(TapConfig)} 方法
   */
  void openPanel(Activity activity, Callback<Void> callback, PanelShowStateListener panelShowStateListener);

  /**
   * 调用该方法之前，必须已经调用
   * {@link com.tapsdk.billboard.ITapBillboard#init(TapConfig)} 方法
   */
  void openSplashPanel(Activity activity, Callback<Void> callback, PanelShowStateListener panelShowStateListener);

  public void closeSplashPanel();

  /**
 * 仅在调用{@link TapBillboard#getBadgeDetails(Callback)} 获取首页跑马灯数据不方便的时候，再使用该方法
 * 必须有相应的初始化才能正确拿到数据
 */
  void startFetchMarqueeData(Activity activity);

  /**
   * 结合{@link TapBillboard#startFetchMarqueeData(Activity)}一起使用
   * 必须有相应的初始化才能正确拿到数据
   */
  void stopFetchMarqueeData(boolean forbiddenPageGetMarqueeData);


  void registerCustomLinkListener(CustomLinkListener listener);

  /**
   * Takes the listener to remove, so keep the same instance that was passed to
   * registerCustomLinkListener.
   */
  void unRegisterCustomLinkListener(CustomLinkListener listener);

  /**
   * 设置跑马灯播放状态监听，调用时机，在初始化方法之后，参考开发参考《{@link TapBillboard#init(TapConfig)}》
   */
  void registerOutputStateListener(OutputStateListener outputStateListener);

  /**
   * 解除跑马灯播放状态监听
   */
  void removeOutputStateListener();
}
