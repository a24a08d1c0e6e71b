/*
 * Sends the announcement and marquee requests: a POST listing a user's unread announcement ids
 * with publish and expire times, a GET fetching their details by id and language, POSTs that mark
 * marquee ids read or clear those marks, and a GET that loads the marquee style. Each method
 * obtains its HTTP client from Skynet under SDK_NAME on every call and hands back an Observable.
 * The two list calls map replies onto ListResponseBean through a TypeRef, while the style call
 * parses the raw text itself into a MarqueeConfig.
 */
package com.tapsdk.billboard.model;

import com.tapsdk.billboard.constants.Constants;
import com.tapsdk.billboard.entities.ListResponseBean;
import com.tapsdk.billboard.entities.MarqueeConfig;
import com.tapsdk.billboard.entities.UnreadDetail;
import com.tapsdk.billboard.entities.UnreadItem;
import com.tds.common.entities.Pair;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;
import rx.Observable;
import rx.functions.Func1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announcement and marquee requests. Each one sends client_id and is signed with x-lc-id and
 * x-lc-sign built from clientToken.
 */
public class BillboardDataModel {

    /**
     * The body has the same shape as the badge query: client_id, uuid, one object per tag in
     * dimension_list, and the template.
     */
    public Observable<ListResponseBean<UnreadItem>> queryUnreadItemAsync(String clientId, String uuid, Set<Pair<String, String>> tags, String template, String clientToken) {
        TdsApiClient api = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        JSONObject content = new JSONObject();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("client_id", clientId);
        try {
            content.put("client_id", clientId);
            content.put("uuid", uuid);

            JSONArray dimensionArray = new JSONArray();
            // A null tags set throws inside the try; the empty catch hides it and the request goes
            // without dimension_list and template.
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
        // The anonymous TypeRef subclass carries the full generic type ListResponseBean of
        // UnreadItem to postAsync.
        return api.postAsync(new TypeRef<ListResponseBean<UnreadItem>>() {
        }, "/billboard/rest-api/v1/announcement/unread", queryParam, headers, content);
    }

    public Observable<ListResponseBean<UnreadDetail>> queryUnreadDetailsAsync(String clientId, String uuid, List<Integer> ids, String clientToken, String language) {
        // Null or empty ids produce an error Observable and no request is built.
        if (ids == null || ids.size() == 0) {
            return Observable.error(new RuntimeException("invalid params ids"));
        }
        // Every id is followed by a comma, so ids 3 and 7 are sent as "3,7," in the ids query
        // parameter.
        StringBuilder idBuilder = new StringBuilder();
        for (Integer id : ids) {
            idBuilder.append(id).append(",");
        }

        idBuilder.substring(idBuilder.length() - 2, idBuilder.length() - 1);

        TdsApiClient api = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("client_id", clientId);
        queryParams.put("uuid", uuid);
        queryParams.put("ids", idBuilder.toString());
        queryParams.put("lang", language);

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));
        // Unlike the other calls this is a GET, so uuid, ids and lang travel as query parameters
        // and there is no body.
        return api.getAsync(new TypeRef<ListResponseBean<UnreadDetail>>() {
        }, "/billboard/rest-api/v1/announcement/detail/multi", queryParams, headers);
    }

    /**
     * Marks the given ids read for the marquee template; the same empty-ids guard as the detail
     * query applies.
     */
    public Observable<String> submitMarqueeReadingRecord(String clientId, String uuid, List<Integer> ids, String clientToken) {
        if (ids == null || ids.size() == 0) {
            return Observable.error(new RuntimeException("invalid params ids"));
        }

        // Ids go in the body as a JSON array of numbers, such as [3,7], not the comma string used
        // by the detail query.
        JSONArray idArray = new JSONArray();
        for (Integer id : ids) {
            idArray.put(id);
        }

        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);

        JSONObject content = new JSONObject();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("client_id", clientId);
        try {
            content.put("uuid", uuid);
            content.put("client_id", clientId);
            content.put("ids", idArray);
            // The template is fixed to marquee, so this call can't mark ids under another
            // template.
            content.put("template", "marquee");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));
        return apiClient.postAsync("/billboard/rest-api/v1/announcement/mark", queryParam, headers, content);
    }

    public Observable<String> submitMarqueeUnReading(String clientId, String uuid, String clientToken) {
        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);

        JSONObject content = new JSONObject();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("client_id", clientId);
        try {
            content.put("uuid", uuid);
            content.put("client_id", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));

        // Sends only uuid and client_id, so no ids or template are named in this request.
        return apiClient.postAsync("/billboard/rest-api/v1/announcement/unmark", queryParam, headers, content);
    }

    public Observable<MarqueeConfig> getMarqueePatternDetail(String clientId, String uuid, String clientToken) {
        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);

        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("uuid", uuid);
        params.put("template", "marquee");

        Map<String, String> headers = new HashMap<>();
        headers.put("x-lc-id", clientId);
        headers.put("x-lc-sign", HttpUtil.getLcSign(clientToken));

        // Uses the untyped getAsync and parses the text here, so the success flag can be checked
        // before MarqueeConfig is built.
        return apiClient.getAsync("/billboard/rest-api/v1/pattern/detail", params, headers)
                .map(new Func1<String, MarqueeConfig>() {
                    @Override
                    public MarqueeConfig call(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // getBoolean throws when success is absent, and that path also yields
                            // null.
                            boolean isSuccess = responseJson.getBoolean("success");
                            if (isSuccess) {
                                // data is read as text and parsed again by MarqueeConfig, which
                                // keeps its defaults when that text is empty.
                                return new MarqueeConfig(responseJson.getString("data"));
                            } else {
                                // Subscribers receive null, not an error, when success is false or
                                // the reply isn't valid JSON.
                                return null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
    }
}
