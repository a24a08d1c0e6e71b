// Stand-in for the outside common library's announcement config (not served by any registry).
package com.tds.common.entities;

import java.util.HashSet;
import java.util.Set;

public class TapBillboardConfig {
    public String serverUrl;
    public final Set<Pair<String, String>> dimensionSet;
    public final String template;

    private TapBillboardConfig(Builder b) {
        serverUrl = b.serverUrl;
        dimensionSet = b.dimensionSet != null ? b.dimensionSet : new HashSet<Pair<String, String>>();
        template = b.template;
    }

    public static class Builder {
        private String serverUrl;
        private Set<Pair<String, String>> dimensionSet;
        private String template;

        public Builder withDimensionSet(Set<Pair<String, String>> dimensionSet) {
            this.dimensionSet = dimensionSet;
            return this;
        }

        public Builder withTemplate(String template) {
            this.template = template;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public TapBillboardConfig build() {
            return new TapBillboardConfig(this);
        }
    }
}
