/*
 * Stand-in for the TapTap anti-addiction SDK, which is not part of this bundle: its settings,
 * which the stand-in does not need and drops.
 */
package com.tapsdk.antiaddiction;

public class Config {

    public static class Builder {

        public Builder withClientId(String clientId) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public Builder useAgeRange(boolean use) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
