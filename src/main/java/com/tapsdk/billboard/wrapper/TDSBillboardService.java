/*
 * Declares the billboard operations offered over the common bridge as an IBridgeService. Each
 * method carries a BridgeMethod name, and init and stopFetchMarqueeData label their value
 * parameters with BridgeParam keys. Results travel back through BridgeCallback, which the
 * implementation calls with JSON strings, or with the raw link for custom-link clicks.
 */
package com.tapsdk.billboard.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSBillboardService")
public interface TDSBillboardService extends IBridgeService {

  @BridgeMethod("init")
  void init(Activity activity, @BridgeParam("initWithConfig") String config);

  @BridgeMethod("openPanel")
  void openPanel(Activity activity, BridgeCallback callback);

  @BridgeMethod("queryBadgeDetails")
  void queryBadgeDetails(BridgeCallback callback);

  @BridgeMethod("registerCustomLinkListener")
  void registerCustomLinkListener(final BridgeCallback callback);

  @BridgeMethod("unRegisterCustomLinkListener")
  void unRegisterCustomLinkListener(BridgeCallback callback);

  @BridgeMethod("openSplashPanel")
  void openSplashPanel(final Activity activity, final BridgeCallback callback);

  @BridgeMethod("closeSplashPanel")
  void closeSplashPanel();

  @BridgeMethod("startFetchMarqueeData")
  void startFetchMarqueeData(Activity activity);

  /**
   * The boolean arrives under the key stopFetchMarqueeData, and the implementation passes it on
   * unchanged.
   */
  @BridgeMethod("stopFetchMarqueeData")
  void stopFetchMarqueeData(@BridgeParam("stopFetchMarqueeData") boolean stopFetchMarqueeData);

  @BridgeMethod("registerOutputStateListener")
  void registerOutputStateListener(final BridgeCallback callback);

  @BridgeMethod("unRegisterOutputStateListener")
  void unRegisterOutputStateListener();

}
