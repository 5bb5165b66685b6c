/*
 * Stand-in for the TapTap anti-addiction SDK, which is not part of this bundle: its settings.
 */
package com.tapsdk.antiaddiction;

public class Config {
    public final String clientId;
    public final boolean showSwitchAccount;
    public final boolean useAgeRange;

    Config(Builder builder) {
        clientId = builder.clientId;
        showSwitchAccount = builder.showSwitchAccount;
        useAgeRange = builder.useAgeRange;
    }

    public static class Builder {
        private String clientId;
        private boolean showSwitchAccount = true;
        private boolean useAgeRange;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            this.showSwitchAccount = show;
            return this;
        }

        public Builder useAgeRange(boolean use) {
            this.useAgeRange = use;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
