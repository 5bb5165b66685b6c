/*
 * Stand-in for the TapTap login SDK, which is not part of this bundle: the profile of a signed-in
 * account.
 */
package com.taptap.sdk;

public class Profile {
    private final String name;
    private final String openid;
    private final String unionid;

    public Profile(String name, String openid, String unionid) {
        this.name = name;
        this.openid = openid;
        this.unionid = unionid;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
