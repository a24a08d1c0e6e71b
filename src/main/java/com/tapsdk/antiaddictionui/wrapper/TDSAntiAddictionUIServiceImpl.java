/*
 * Implements the bridge service by forwarding each call to the static AntiAddictionUIKit methods
 * and logging the call under one info tag. initImpl builds a Config from the three bridged init
 * values before handing it to the kit. The getters turn the kit's values into strings by
 * concatenation. Each asynchronous call wraps the kit's result in a map with "code" and "msg"
 * keys, serializes it with BridgeJsonHelper, passes the JSON to the BridgeCallback and then logs
 * the same text.
 */
package com.tapsdk.antiaddictionui.wrapper;

import android.app.Activity;
import android.util.Log;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddiction.entities.response.CheckPayResult;
import com.tapsdk.antiaddiction.entities.response.SubmitPayResult;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TDSAntiAddictionUIServiceImpl implements TDSAntiAddictionUIService {

    @Override
    public void initImpl(final Activity activity, final String clientId, final boolean useTapLogin, final boolean showSwitchAccount, final BridgeCallback callback) {

        print(String.format(Locale.CHINA, "执行 initImpl clientId: %s  useTapLogin:%b  showSwitchAccount: %b", clientId, useTapLogin, showSwitchAccount));
        Config.Builder builder = new Config.Builder();
        builder.withClientId(clientId).enableTapLogin(useTapLogin).showSwitchAccount(showSwitchAccount);
        Config config = builder.build();
        AntiAddictionUIKit.init(activity, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> map) {
                Map<String, Object> response = new HashMap<>();
                response.put("code", code);
                // A null map from the kit is sent as an empty msg string, so the msg key is always
                // present in the response.
                response.put("msg", map == null ? "" : map);
                // The map is serialized twice: once for the caller and once more for the log line
                // below.
                callback.onResult(BridgeJsonHelper.object2JsonString(response));
                print(BridgeJsonHelper.object2JsonString(response));
            }
        });

    }



    @Override
    public void enterGame() {
        print("执行 enterGame");
        AntiAddictionUIKit.enterGame();
    }

    @Override
    public void leaveGame() {
        print("执行 leaveGame");
        AntiAddictionUIKit.leaveGame();
    }


    @Override
    public void startup(final Activity activity, final String userID) {
        print("执行 startup： " + userID);

        AntiAddictionUIKit.startup(activity, userID);
    }

    @Override
    public void exit() {
        print("执行 exit");

        AntiAddictionUIKit.exit();
    }

    @Override
    public String getAgeRange() {
        // Concatenating with an empty literal converts whatever the kit returns into its string
        // form; for example, an int 8 would become "8".
        String ageRange = AntiAddictionUIKit.getAgeRange() + "";
        print("执行 getAgeRange：" + ageRange);

        return ageRange;
    }

    @Override
    public String getRemainingTimeInMinutes() {
        String time = AntiAddictionUIKit.getRemainingTimeInMinutes() + "";
        print("执行 getRemainingTimeInMinutes：" + time);

        return time;
    }

    @Override
    public String getRemainingTime() {
        String time = AntiAddictionUIKit.getRemainingTime() + "";
        print("执行 getRemainingTime：" + time);

        return time;
    }

    @Override
    public void checkPayLimit(Activity activity, int amount, final BridgeCallback callback) {
        AntiAddictionUIKit.checkPayLimit(activity, amount, new com.tapsdk.antiaddictionui.Callback<CheckPayResult>() {
            @Override
            public void onSuccess(CheckPayResult result) {
                Map<String, Object> response = new HashMap<>();
                // A true status maps to code 1 and a false one to code 0, and the description is
                // sent in both cases.
                response.put("code", result.status ? 1 : 0);
                response.put("msg", result.description);
                callback.onResult(BridgeJsonHelper.object2JsonString(response));
                print(BridgeJsonHelper.object2JsonString(response));
            }

            @Override
            public void onError(Throwable e) {
                Map<String, Object> response = new HashMap<>();
                // Here -1 marks a failed check, which keeps errors apart from the 0 of a refused
                // payment. msg is the exception message, which Java allows to be null.
                response.put("code", -1);
                response.put("msg", e.getMessage());
                callback.onResult(BridgeJsonHelper.object2JsonString(response));
                print(BridgeJsonHelper.object2JsonString(response));
            }
        });

    }

    @Override
    public void submitPayResult(int amount, final BridgeCallback callback) {

        // Unlike checkPayLimit, this call uses the Callback type from com.tapsdk.antiaddiction
        // rather than the one from antiaddictionui.
        AntiAddictionUIKit.submitPayResult(amount, new com.tapsdk.antiaddiction.Callback<SubmitPayResult>() {
            @Override
            public void onSuccess(SubmitPayResult result) {
                Map<String, Object> response = new HashMap<>();
                // On success the contents of SubmitPayResult are ignored, and the response is
                // always code 1 with msg "success".
                response.put("code", 1);
                response.put("msg", "success");
                callback.onResult(BridgeJsonHelper.object2JsonString(response));
                print(BridgeJsonHelper.object2JsonString(response));
            }

            @Override
            public void onError(Throwable e) {
                Map<String, Object> response = new HashMap<>();
                // Errors here use code 0, while checkPayLimit errors use -1, so callers must read
                // the code according to which method they called.
                response.put("code", 0);
                response.put("msg", e.getMessage());
                callback.onResult(BridgeJsonHelper.object2JsonString(response));
                print(BridgeJsonHelper.object2JsonString(response));
            }
        });
    }

    @Override
    public String currentToken() {

        // The token is returned directly and, unlike the other calls, is not logged.
        return AntiAddictionUIKit.currentToken();
    }

    /**
     * This is the shared logging helper. Every entry goes out at info level under one tag, so
     * filtering on that tag shows the bridge traffic.
     */
    private void print(String log) {
        Log.i("TDS Anti Log:", log);
    }

}
