/*
 * Sends the two red-dot badge requests to the billboard API: one posts a user's uuid, tag set and
 * template to read the badge state, the other posts whether everything was read. Both take their
 * HTTP client from Skynet under SDK_NAME, pass client_id as a query parameter and in the body,
 * sign with x-lc-id and x-lc-sign built from clientToken, and return an Observable for the caller
 * to subscribe to.
 */
package com.tapsdk.billboard.model;

import com.tapsdk.billboard.constants.Constants;
import com.tapsdk.billboard.entities.BadgeDetails;
import com.tds.common.entities.Pair;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;
import rx.Observable;
import rx.functions.Func1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeModel {

    public Observable<BadgeDetails> queryBadgeDetailsAsync(String clientId, String uuid, Set<Pair<String, String>> tags, String template, String clientToken) {

        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);

        JSONObject content = new JSONObject();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("client_id", clientId);
        try {
            content.put("client_id", clientId);
            content.put("uuid", uuid);

            JSONArray dimensionArray = new JSONArray();
            // Each tag becomes its own single-key object, so tags (level, "10") and (vip, "1")
            // give dimension_list [{"level":"10"},{"vip":"1"}]; a null tags set throws here, the
            // empty catch hides it, and the body goes without dimension_list and template.
            for (Pair<String, String> tag : tags) {
                JSONObject dimensionJson = new JSONObject();
                dimensionJson.put(tag.first, tag.second);
                dimensionArray.put(dimensionJson);
            }

            content.put("dimension_list", dimensionArray);
            content.put("template", template);
        } catch (Exception e) {

        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));
        return apiClient.postAsync(new TypeRef<ResponseBean<BadgeDetails>>() {
                }, "/billboard/rest-api/v1/dot/read", queryParam, headers, content)
                .map(new Func1<ResponseBean<BadgeDetails>, BadgeDetails>() {
                    @Override
                    public BadgeDetails call(ResponseBean<BadgeDetails> details) {
                        return details.data;
                    }
                });
    }

    public Observable<String> submitReadingRecord(String clientId, String uuid, int isReadAll, String clientToken) {
        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);

        JSONObject content = new JSONObject();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("client_id", clientId);
        try {
            content.put("uuid", uuid);
            content.put("client_id", clientId);
            content.put("read_all", isReadAll);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));

        // Uses the untyped postAsync, so subscribers receive the response body as a String.
        return apiClient.postAsync("/billboard/rest-api/v1/dot/submit", queryParam, headers, content);
    }
}
