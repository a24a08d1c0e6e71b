/*
 * Holds the badge state read from the dot query: a red-dot flag kept as an int and a close-button
 * image. Absent keys give 0 and an empty string, the optInt and optString defaults.
 */
package com.tapsdk.billboard.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class BadgeDetails implements Serializable {

    public int showRedDot;

    public String closeButtonImg;

    public BadgeDetails(JSONObject jsonObject) {
        this.showRedDot = jsonObject.optInt("show_red_dot");
        this.closeButtonImg = jsonObject.optString("close_button_img");
    }

    @Override
    public String toString() {
        return "BadgeDetails{" +
                "showRedDot=" + showRedDot +
                ", closeButtonImg='" + closeButtonImg + '\'' +
                '}';
    }
}
