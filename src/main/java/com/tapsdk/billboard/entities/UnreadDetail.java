/*
 * Builds one announcement's detail from a server JSON object, flattening its rich-text content
 * into plain text. The constructor fills fields in order and swallows any Throwable, so a missing
 * id or unparsable content leaves that field and every later one at its Java default; a null
 * argument leaves all defaults.
 */
package com.tapsdk.billboard.entities;

import com.tapsdk.billboard.utils.TapBillboardLogger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnreadDetail implements Serializable {

    public int id;

    public String content;

    public String type;

    public String template;

    public String shortTitle;

    public String longTitle;

    public String jumpLocation;

    public String jumpLink;


    public long publishTime;
    public long expireTime;

    public UnreadDetail(JSONObject response) {
        if (response == null) {
            return;
        }
        try {
            id = response.getInt("id");
            // content arrives as a string holding a JSON array, so it is parsed a second time
            // before parseContent walks it.
            content = parseContent(new JSONArray(response.getString("content")));
            type = response.optString("type");
            template = response.optString("template");
            shortTitle = response.optString("short_title");
            longTitle = response.optString("long_title");
            jumpLocation = response.optString("jump_location");
            jumpLink = response.optString("jump_link");
            // Missing times become 0 here because optLong is used, unlike UnreadItem's getLong.
            publishTime = response.optLong("publish_time");
            expireTime = response.optLong("expire_time");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Concatenates the text of all children of "paragraph" nodes
    private String parseContent(JSONArray data) {
        // Null or empty input yields an empty string.
        if (data == null || data.length() == 0) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // Nodes of any other type are skipped; a paragraph with children text "Hi " and
                // "all" followed by an image node gives "Hi all".
                if (item.optString("type", "").equals("paragraph")) {
                    JSONArray children = item.getJSONArray("children");
                    for (int j = 0; j < children.length(); j++) {
                        JSONObject text = children.getJSONObject(j);
                        if (text.has("text")) {
                            ret.append(text.getString("text"));
                        } else {
                            // Children without a text key are logged and skipped rather than
                            // failing the parse.
                            TapBillboardLogger.d("billboard invalid marquee data is " + text);
                        }
                    }
                }
            }
            return ret.toString();
        } catch (Exception e) {
            // A malformed node, such as a paragraph without children, discards text gathered so
            // far and returns an empty string.
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        return "UnreadDetail{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", template='" + template + '\'' +
                ", shortTitle='" + shortTitle + '\'' +
                ", longTitle='" + longTitle + '\'' +
                ", jumpLocation='" + jumpLocation + '\'' +
                ", jumpLink='" + jumpLink + '\'' +
                ", publishTime=" + publishTime +
                ", expireTime=" + expireTime +
                '}';
    }
}
