/*
 * Stand-in for the TapTap login SDK, which is not part of this bundle: the token of a signed-in
 * account.
 */
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public String mac_algorithm;

    public AccessToken(String kid, String accessToken, String tokenType, String macKey, String macAlgorithm) {
        this.kid = kid;
        this.access_token = accessToken;
        this.token_type = tokenType;
        this.mac_key = macKey;
        this.mac_algorithm = macAlgorithm;
    }

    @Override
    public String toString() {
        return "AccessToken{kid='" + kid + "', token_type='" + token_type + "'}";
    }
}
