/*
 * Builds one JSON body from the media credentials and one entry per user action, posts it to the
 * user actions endpoint, and wraps the answer in a UserActionResult. fromCallable runs this only
 * on subscription, on the subscriber's scheduler. Any exception thrown while building or posting
 * ends the Observable in an error.
 */
package com.tapsdk.tapad.data;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.model.entities.UserActionResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Posts the host's user actions to the ad server.
 */
public class UserActionModel {

    public Observable<UserActionResult> uploadUserActions(final UserAction[] actions, final TapAdConfig config) {
        return Observable.fromCallable(new Callable<UserActionResult>() {
            @Override
            public UserActionResult call() throws Exception {
                JSONArray list = new JSONArray();
                // Entries keep the array's order, and an empty array posts an empty list.
                for (UserAction action : actions) {
                    list.put(new JSONObject()
                            .put("action_type", action.actionType)
                            .put("action_time", action.actionTime)
                            .put("amount", action.amount)
                            .put("win_status", action.winStatus));
                }
                // Unlike ad requests, this body carries no device id, OAID or location.
                JSONObject body = new JSONObject()
                        .put("media_id", config.mMediaId)
                        .put("media_key", config.mMediaKey)
                        .put("actions", list);
                return new UserActionResult(AdHttp.call("/user_actions", body));
            }
        });
    }
}
