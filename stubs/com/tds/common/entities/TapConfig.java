// Stand-in for the outside common library's SDK config (not served by any registry).
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    public final Context appContext;
    public final String clientId;
    public final String clientToken;
    public final int regionType;
    public final TapBillboardConfig tapBillboardConfig;

    private TapConfig(Builder b) {
        appContext = b.appContext;
        clientId = b.clientId;
        clientToken = b.clientToken;
        regionType = b.regionType;
        // Init reads the billboard config's fields, so a config built without one gets an empty one.
        tapBillboardConfig = b.billboardConfig != null ? b.billboardConfig : new TapBillboardConfig.Builder().build();
    }

    public static class Builder {
        private Context appContext;
        private String clientId;
        private String clientToken;
        private int regionType;
        private TapBillboardConfig billboardConfig;

        public Builder withAppContext(Context context) {
            Context app = context == null ? null : context.getApplicationContext();
            this.appContext = app != null ? app : context;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withBillboardConfig(TapBillboardConfig config) {
            this.billboardConfig = config;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
