/*
 * Turns the marquee style JSON into colors, font, repeat count, icon URL and separate layout
 * settings for landscape and portrait. Field initializers act as the fallback: they stay in force
 * when the data string is null or empty, and any field not reached before a JSONException also
 * keeps its initial value, since the error is only printed.
 */
package com.tapsdk.billboard.entities;

import android.text.TextUtils;

import com.tapsdk.billboard.constants.Constants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeConfig implements Serializable {

    public String textColor = "#ffffff";

    public String backgroundColor = "#000000";

    public boolean useSystemFont = true;

    public String customFont = null;

    public int repeatCount = 1;

    public String iconUrl = "";

    public ScreenConfig horizontal;

    public ScreenConfig vertical;

    public MarqueeConfig(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                textColor = dataJson.optString("default_text_color", "#ffffff");
                backgroundColor = dataJson.optString("content_background_color", "#000000");
                useSystemFont = dataJson.optBoolean("use_system_font", true);
                // Unlike the null initializer, a missing custom_font yields an empty string here.
                customFont = dataJson.optString("custom_font", "");
                repeatCount = dataJson.optInt("repeat_count", 1);

                JSONObject icon = dataJson.optJSONObject("icon");
                if (icon != null) {
                    iconUrl = icon.optString("url");
                }

                // horizontal and vertical stay null when their objects are absent, so readers must
                // check them before use.
                JSONObject horizontalJson = dataJson.optJSONObject("horizontal");
                if (horizontalJson != null) {
                    horizontal = new ScreenConfig(horizontalJson);
                }

                JSONObject verticalJson = dataJson.optJSONObject("vertical");
                if (verticalJson != null) {
                    vertical = new ScreenConfig(verticalJson);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ScreenConfig implements Serializable {

        public static final String SCREEN_WIDTH_FIXED = "fixed";
        public static final String SCREEN_WIDTH_FILL = "fill";

        /**
         * These initializers apply only when the constructor gets null; parsing a JSON object uses
         * its own defaults, which differ from these.
         */
        public String screenWidthType = SCREEN_WIDTH_FIXED;

        public int scrollWidth = 300;

        public String position = Constants.MarqueePosition.TOP.value;

        public int horizontalMargin = 0;

        public int verticalMargin = 0;

        public int positionMarginX = 0;

        public int positionMarginY = 0;

        public ScreenConfig(JSONObject dataJson) {
            if (dataJson == null) {
                return;
            }
            screenWidthType = dataJson.optString("scroll_width_type", SCREEN_WIDTH_FIXED);
            // Example: an empty object gives scrollWidth 520 and margins 10 and 3, while a null
            // argument leaves 300, 0 and 0.
            scrollWidth = dataJson.optInt("scroll_width", 520);
            // position is taken as text and not checked against MarqueePosition, so any string
            // passes through.
            position = dataJson.optString("position", Constants.MarqueePosition.TOP.value);
            horizontalMargin = dataJson.optInt("scroll_margin_x", 10);
            verticalMargin = dataJson.optInt("scroll_margin_y", 3);
            positionMarginX = dataJson.optInt("position_offset_x", 0);
            positionMarginY = dataJson.optInt("position_offset_y", 0);
        }
    }
}
