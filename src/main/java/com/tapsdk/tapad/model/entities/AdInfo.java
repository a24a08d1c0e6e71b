/*
 * Parses one ad record from server JSON into final fields and small nested value objects for logo,
 * material, images and video, and keeps the raw JSON string. Missing keys fall back to org.json
 * defaults: empty strings, zero numbers and empty lists. An absent nested object is replaced by an
 * empty JSONObject so its fields still default, except video, which stays null. Parcelling writes
 * only the kept string, and the creator reparses it through the same constructor, so any field
 * parsed there crosses the parcel without extra code.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the ad server describes it. It is built from the server's JSON and travels as that
 * JSON, so a parcelled copy reads back the same fields.
 */
public class AdInfo implements Parcelable {
    /**
     * 1 is landscape, any other value portrait.
     */
    public final int orientation;
    public final String trackId;
    /**
     * Epoch seconds after which the ad is not to be shown.
     */
    public final long expireTime;
    public final String clickUrl;
    public final String btnName;
    public final InteractionInfo btnInteractionInfo;
    public final InteractionInfo viewInteractionInfo;
    public final double score;
    public final String privacyLink;
    public final List<String> permissionCollections = new ArrayList<>();
    public final String projectVersion;
    public final String projectSupplier;
    public final LogoInfo logoInfo;
    public final MaterialInfo materialInfo;

    private final String json;

    public AdInfo(JSONObject object) {
        // The string is taken before any parsing and is what toString and writeToParcel hand out;
        // the parsed fields are never serialized on their own.
        json = object.toString();
        orientation = object.optInt("orientation");
        trackId = object.optString("track_id");
        expireTime = object.optLong("expire_time");
        clickUrl = object.optString("click_url");
        btnName = object.optString("btn_name");
        btnInteractionInfo = new InteractionInfo(object.optJSONObject("btn_interaction_info"));
        viewInteractionInfo = new InteractionInfo(object.optJSONObject("view_interaction_info"));
        // The default is given as 0 because plain optDouble would yield NaN for a missing or
        // non-numeric score.
        score = object.optDouble("score", 0);
        privacyLink = object.optString("privacy_link");
        JSONArray permissions = object.optJSONArray("permission_collections");
        // The null check sits in the loop condition, so a missing array leaves the list empty
        // instead of failing.
        for (int i = 0; permissions != null && i < permissions.length(); i++) {
            permissionCollections.add(permissions.optString(i));
        }
        projectVersion = object.optString("project_version");
        projectSupplier = object.optString("project_supplier");
        logoInfo = new LogoInfo(object.optJSONObject("logo_info"));
        materialInfo = new MaterialInfo(object.optJSONObject("material_info"));
    }

    public static class LogoInfo {
        /**
         * 1 shows the ad logo image.
         */
        public final int logoStatus;
        public final String logoTitle;

        LogoInfo(JSONObject object) {
            // A missing logo_info becomes an empty object, so logoStatus reads 0 and logoTitle an
            // empty string rather than the LogoInfo being null.
            object = object == null ? new JSONObject() : object;
            logoStatus = object.optInt("logo_status");
            logoTitle = object.optString("logo_title");
        }
    }

    public static class MaterialInfo {
        public final String title;
        public final String description;
        public final String iconUrl;
        public final String packageName;
        /**
         * Where the advertised app's APK is fetched from.
         */
        public final String downloadUrl;
        public final List<ImageInfo> imageInfoList = new ArrayList<>();
        /**
         * Null for an ad without a video.
         */
        public final VideoInfo videoInfo;

        MaterialInfo(JSONObject object) {
            object = object == null ? new JSONObject() : object;
            title = object.optString("title");
            description = object.optString("description");
            iconUrl = object.optString("icon_url");
            packageName = object.optString("package_name");
            downloadUrl = object.optString("download_url");
            JSONArray images = object.optJSONArray("image_info_list");
            for (int i = 0; images != null && i < images.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; ImageInfo turns
                // that into an empty URL, so the list keeps one item per array entry.
                imageInfoList.add(new ImageInfo(images.optJSONObject(i)));
            }
            JSONObject video = object.optJSONObject("video_info");
            // Unlike the other nested parts, a missing video_info leaves the field null instead of
            // an empty VideoInfo.
            videoInfo = video == null ? null : new VideoInfo(video);
        }
    }

    public static class ImageInfo {
        public final String imageUrl;

        ImageInfo(JSONObject object) {
            imageUrl = object == null ? "" : object.optString("image_url");
        }
    }

    public static class VideoInfo {
        public final String videoUrl;
        /**
         * Epoch seconds after which the video URL no longer works; -1 when it does not expire.
         */
        public final long urlExpires;

        VideoInfo(JSONObject object) {
            videoUrl = object.optString("video_url");
            // Only an absent or non-numeric url_expires falls back to -1; a present 0 stays 0.
            urlExpires = object.optLong("url_expires", -1);
        }
    }

    @Override
    public String toString() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored; the one string is the whole parcel payload.
        dest.writeString(json);
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            try {
                // A parse failure is rethrown unchecked because createFromParcel cannot declare
                // JSONException.
                return new AdInfo(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
