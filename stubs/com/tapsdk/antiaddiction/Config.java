// Stand-in for the outside play-time-limit kit's config (not served by any registry).
package com.tapsdk.antiaddiction;

public class Config {
    public final String clientId;
    public final boolean useTapLogin;
    public final boolean showSwitchAccount;

    private Config(Builder b) {
        clientId = b.clientId;
        useTapLogin = b.useTapLogin;
        showSwitchAccount = b.showSwitchAccount;
    }

    public static class Builder {
        private String clientId;
        private boolean useTapLogin;
        private boolean showSwitchAccount;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder enableTapLogin(boolean enable) {
            this.useTapLogin = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            this.showSwitchAccount = show;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
