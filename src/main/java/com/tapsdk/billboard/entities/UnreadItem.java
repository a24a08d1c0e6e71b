/*
 * Holds the id and the publish and expire times of one unread announcement.
 */
package com.tapsdk.billboard.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class UnreadItem implements Serializable {

    public int id;
    public long publishTime;
    public long expireTime;

    public UnreadItem(JSONObject response) {
        if (response == null) {
            return;
        }
        try {
            // All three keys are required: the first missing one throws, the catch prints it, and
            // that field plus later ones stay 0, so no publish_time leaves both times 0.
            id = response.getInt("id");
            publishTime = response.getLong("publish_time");
            expireTime = response.getLong("expire_time");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "UnreadItem{" +
                "id=" + id +
                ", publishTime=" + publishTime +
                ", expireTime=" + expireTime +
                '}';
    }
}
