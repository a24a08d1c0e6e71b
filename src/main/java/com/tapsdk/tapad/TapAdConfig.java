package com.tapsdk.tapad;

/**
 * What the host hands to TapAdSdk.init: its media id and key, which every ad request carries,
 * debug logging, and the controller that decides which device data may be used.
 */
public class TapAdConfig {
    public final long mMediaId;
    public final String mMediaKey;
    public final boolean mIsDebug;
    public final TapAdCustomController mCustomController;

    private TapAdConfig(Builder builder) {
        this.mMediaId = builder.mediaId;
        this.mMediaKey = builder.mediaKey;
        this.mIsDebug = builder.isDebug;
        this.mCustomController = builder.customController;
    }

    public static class Builder {
        private long mediaId;
        private String mediaKey;
        private boolean isDebug;
        private TapAdCustomController customController;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder withCustomConfig(TapAdCustomController customController) {
            this.customController = customController;
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
