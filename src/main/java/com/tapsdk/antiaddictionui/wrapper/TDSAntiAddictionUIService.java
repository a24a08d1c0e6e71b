/*
 * Declares the anti-addiction operations exposed over the bridge. Each method is published under
 * the name in its @BridgeMethod annotation, and each @BridgeParam argument is matched by its key,
 * such as clientID, userID or amount. The queries return their values as strings. The init and
 * payment calls answer later through a BridgeCallback rather than a return value.
 */
package com.tapsdk.antiaddictionui.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TDSAntiAddictionUIService")
public interface TDSAntiAddictionUIService extends IBridgeService {

    /**
     * 初始化防沉迷 SDK。
     *
     * @param clientId  TapTap开发者中心的游戏ID
     * @param  useTapLogin 是否拉起 TapTap 完成实名认证
     * @param showSwitchAccount    游戏是否支持切换账号
     */
    @BridgeMethod("initImpl")
    void initImpl(Activity activity, @BridgeParam("clientID") String clientId, @BridgeParam("useTapLogin") boolean useTapLogin,
                  @BridgeParam("showSwitchAccount") boolean showSwitchAccount, BridgeCallback bridgeCallback);


    /**
     * 告知SDK，玩家进入游戏。
     */
    @BridgeMethod("enterGame")
    void enterGame();

    /**
     * 告知SDK，玩家离开游戏。
     */
    @BridgeMethod("leaveGame")
    void leaveGame();


    @BridgeMethod("startup")
    void startup(Activity activity, @BridgeParam("userID") String userID);

    /**
     * 退出游戏，释放资源
     */
    @BridgeMethod("exit")
    void exit();

    /**
     * 获取当前用户识别年龄段
     */
    @BridgeMethod("getAgeRange")
    String getAgeRange();


    /**
     * 获取当前用户可游玩分钟数
     */
    @BridgeMethod("getRemainingTimeInMinutes")
    String getRemainingTimeInMinutes();


    /**
     * 获取当前用户剩余游玩时间
     */
    @BridgeMethod("getRemainingTime")
    String getRemainingTime();

    /**
     * The answer arrives through bridgeCallback, and the implementation encodes it as JSON with
     * code and msg keys.
     */
    @BridgeMethod("checkPayLimit")
    void checkPayLimit(Activity activity, @BridgeParam("amount") int amount, BridgeCallback bridgeCallback);

    /**
     * The outcome also arrives through bridgeCallback as JSON, but its codes differ from those of
     * checkPayLimit.
     */
    @BridgeMethod("submitPayResult")
    void submitPayResult(@BridgeParam("amount") int amount, BridgeCallback bridgeCallback);

    /**
     * 获取当前用户的登录凭证。
     */
    @BridgeMethod("currentToken")
    String currentToken();
}
