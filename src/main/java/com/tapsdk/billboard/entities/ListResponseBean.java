/*
 * Parses a list reply of the form success, now, data.list, turning each list element into
 * elementClass through JsonUtil.parse.
 */
package com.tapsdk.billboard.entities;

import com.tds.common.net.json.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListResponseBean<T> {

    public final boolean success;

    public final long now;

    public final ArrayList<T> dataList;


    ListResponseBean(JSONObject jsonObject, Class<T> elementClass) throws JSONException {
        success = jsonObject.optBoolean("success", false);
        // getLong throws when now is absent, so the constructor fails instead of defaulting it.
        now = jsonObject.getLong("now");
        if (jsonObject.has("data")) {
            JSONArray response = jsonObject.getJSONObject("data").getJSONArray("list");
            dataList = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                dataList.add(JsonUtil.parse(response.getJSONObject(i), elementClass));
            }
        } else {
            // With no data key dataList is null, not empty; an empty list array gives an empty
            // list instead.
            dataList = null;
        }
    }
}
