/*
 * Implements the bridge service by turning each call into a TapBillboard call and the SDK's
 * results into JSON strings for the BridgeCallback. init builds a TapConfig from a JSON string.
 * The panel and badge methods report success, error and close events through one callback each.
 * Link and output-state listeners are wrapped so every event is forwarded to the callback. Custom
 * link listeners are kept in customLinkListenerMap, so a later unregister with a callback of the
 * same hash can remove them. Output-state listeners are not stored, and unregistering them takes
 * no argument.
 */
package com.tapsdk.billboard.wrapper;

import android.app.Activity;

import com.tapsdk.billboard.Callback;
import com.tapsdk.billboard.CustomLinkListener;
import com.tapsdk.billboard.OutputStateListener;
import com.tapsdk.billboard.PanelShowStateListener;
import com.tapsdk.billboard.TapBillboard;
import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.entities.Pair;
import com.tds.common.entities.TapBillboardConfig;
import com.tds.common.entities.TapConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSBillboardServiceImpl implements TDSBillboardService {

  /**
   * Keyed by the callback's hashCode, so unregistering finds a listener only when given a callback
   * with the same hash. A second registration under the same hash replaces the stored entry and
   * unregisters the replaced one from TapBillboard, so the callback gets each link once.
   */
  Map<Integer, CustomLinkListener> customLinkListenerMap = new HashMap<>();

  public TDSBillboardServiceImpl() {

  }

  @Override
  public void init(Activity activity, String initConfig) {
    TapBillboardLogger.d("TapBillboard Unity Bridge init");
    try {
      // Invalid JSON throws here and skips TapBillboard.init entirely. A missing clientID or
      // clientToken becomes an empty string through optString, and a missing isCN counts as false,
      // which gives region 1.
      JSONObject config = new JSONObject(initConfig);

      // region type: 0 for CN, 1 for IO
      TapConfig.Builder builder = new TapConfig.Builder()
              .withAppContext(activity)
              .withClientId(config.optString("clientID"))
              .withClientToken(config.optString("clientToken"))
              .withRegionType(config.optBoolean("isCN") ? 0 : 1);

      try {
        // getJSONObject throws when billboardConfig is absent or not an object. The inner catch
        // then logs, and init goes on without a billboard config. The same happens when any
        // dimensionSet element is not an array.
        JSONObject billboardConfig = config.getJSONObject("billboardConfig");
        Set<Pair<String, String>> dimensionSet = new HashSet<>();
        JSONArray dimensionSetArray = billboardConfig.optJSONArray("dimensionSet");
        if (dimensionSetArray != null) {
          for (int i = 0; i < dimensionSetArray.length(); i++) {
            JSONArray dimensionArray = dimensionSetArray.getJSONArray(i);
            // Each dimension is an array of key then value, so [["level","3"],["vip"]] yields only
            // the pair (level, 3). Elements past the second are ignored.
            if (dimensionArray != null && dimensionArray.length() >= 2) {
              dimensionSet.add(Pair.create(dimensionArray.getString(0), dimensionArray.getString(1)));
            }
          }
        }
        TapBillboardLogger.d(String.format("dimensionSet:%s", dimensionSet.toString()));
        TapBillboardConfig tapBillboardConfig = new TapBillboardConfig.Builder().
                withDimensionSet(dimensionSet)
                .withTemplate(billboardConfig.optString("template"))
                .withServerUrl(billboardConfig.optString("serverUrl"))
                .build();
        builder.withBillboardConfig(tapBillboardConfig);
      } catch (Exception e) {
        TapBillboardLogger.e("Extract TapBillboardConfig fail");
      }

      TapBillboard.init(builder.build());
    } catch (JSONException e) {
      TapBillboardLogger.e(e.toString());
    }
  }

  @Override
  public void openPanel(Activity activity, final BridgeCallback callback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge openPanel");
    // This callback can fire more than once: once with the open result and again with a close
    // event. The two are told apart by their keys, error versus user_interaction and action_name.
    TapBillboard.openPanel(activity, new Callback<Void>() {
      @Override
      public void onSuccess(Void result) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("error", null);
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }

      @Override
      public void onError(TapBillboardException error) {
        Map<String, String> resultMap = new HashMap<>();
        JSONObject errorJson = new JSONObject();
        try {
          errorJson.put("code", error.code);
          errorJson.put("error_description", error.message);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The error is stored as JSON text inside a string value, so reading code and
        // error_description takes a second parse.
        resultMap.put("error", errorJson.toString());
        TapBillboardLogger.d(String.format("TapBillboard openPanel onError:%s", BridgeJsonHelper.object2JsonString(resultMap)));
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    }, new PanelShowStateListener() {
      @Override
      public void onClose() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("user_interaction", 1);
        resultMap.put("action_name", "close");
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    });
  }

  @Override
  public void queryBadgeDetails(final BridgeCallback callback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge queryBadgeDetails");
    TapBillboard.getBadgeDetails(new Callback<BadgeDetails>() {
      @Override
      public void onSuccess(BadgeDetails result) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("error", null);
        // BadgeDetails is passed to BridgeJsonHelper as an object and serialised along with the
        // rest of the map.
        resultMap.put("badgeDetails", result);
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }

      @Override
      public void onError(TapBillboardException error) {
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject errorJson = new JSONObject();
        try {
          errorJson.put("code", error.code);
          errorJson.put("error_description", error.message);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        resultMap.put("error", errorJson.toString());
        // The badgeDetails key is set on both paths: null here, and the result on success.
        resultMap.put("badgeDetails", null);
        TapBillboardLogger.d(String.format("TapBillboard queryBadges onError:%s", BridgeJsonHelper.object2JsonString(resultMap)));
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    });
  }

  @Override
  public void registerCustomLinkListener(final BridgeCallback callback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge registerCustomLinkListener");
    CustomLinkListener customLinkListener = new CustomLinkListener() {
      @Override
      public void onCustomUrlClick(String link) {
        TapBillboardLogger.d("customLink clicked:" + link);
        // The link is forwarded as the raw string, not wrapped in JSON like the other results.
        callback.onResult(link);
      }
    };
    CustomLinkListener replaced = customLinkListenerMap.put(callback.hashCode(), customLinkListener);
    if (replaced != null) {
      TapBillboard.unRegisterCustomLinkListener(replaced);
    }
    TapBillboard.registerCustomLinkListener(customLinkListener);
  }

  @Override
  public void unRegisterCustomLinkListener(BridgeCallback bridgeCallback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge unRegisterCustomLinkListener");
    Integer bridgeHashCode = bridgeCallback.hashCode();
    // A callback with an unknown hash is ignored. Otherwise its listener is unregistered from
    // TapBillboard before the map entry is dropped.
    if (customLinkListenerMap.containsKey(bridgeHashCode)) {
      TapBillboard.unRegisterCustomLinkListener(customLinkListenerMap.get(bridgeHashCode));
      customLinkListenerMap.remove(bridgeHashCode);
    }
  }

  @Override
  public void openSplashPanel(final Activity activity, final BridgeCallback callback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge openSplashPanel");
    // This uses the same result shapes as openPanel, so success, error and close all arrive
    // through the one callback.
    TapBillboard.openSplashPanel(activity, new Callback<Void>() {
      @Override
      public void onSuccess(Void result) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("error", null);
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }

      @Override
      public void onError(TapBillboardException error) {
        Map<String, String> resultMap = new HashMap<>();
        JSONObject errorJson = new JSONObject();
        try {
          errorJson.put("code", error.code);
          errorJson.put("error_description", error.message);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        resultMap.put("error", errorJson.toString());
        TapBillboardLogger.d(String.format("TapBillboard openSplashPanel onError:%s", BridgeJsonHelper.object2JsonString(resultMap)));
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    }, new PanelShowStateListener() {
      @Override
      public void onClose() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("user_interaction", 1);
        resultMap.put("action_name", "close");
        callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    });
  }

  @Override
  public void closeSplashPanel() {
    TapBillboardLogger.d("TapBillboard Unity Bridge closeSplashPanel");
    TapBillboard.closeSplashPanel();
  }

  @Override
  public void startFetchMarqueeData(Activity activity) {
    TapBillboardLogger.d("TapBillboard Unity Bridge startFetchMarqueeData");
    TapBillboard.startFetchMarqueeData(activity);
  }

  @Override
  public void stopFetchMarqueeData(boolean clearMarquee) {
    TapBillboardLogger.d("TapBillboard Unity Bridge stopFetchMarqueeData");
    TapBillboard.stopFetchMarqueeData(clearMarquee);
  }

  @Override
  public void registerOutputStateListener(final BridgeCallback bridgeCallback) {
    TapBillboardLogger.d("TapBillboard Unity Bridge registerOutputStateListener");
    // A new listener is wrapped on each call and is not kept here, which is why
    // unRegisterOutputStateListener calls TapBillboard without an argument.
    TapBillboard.registerOutputStateListener(new OutputStateListener() {
      @Override
      public void onPlayVoice() {
        // onVoice is 1 when playback starts and 0 when it stops, in a single-key JSON object.
        Map<String, Integer> resultMap = new HashMap<>();
        resultMap.put("onVoice", 1);
        bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }

      @Override
      public void onStopVoice() {
        Map<String, Integer> resultMap = new HashMap<>();
        resultMap.put("onVoice", 0);
        bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
      }
    });
  }

  @Override
  public void unRegisterOutputStateListener() {
    TapBillboardLogger.d("TapBillboard Unity Bridge removeOutputStateListener");
    TapBillboard.unRegisterOutputStateListener();
  }
}
