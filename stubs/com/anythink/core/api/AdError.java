/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: a load error.
 */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getFullErrorInfo() {
        return "code[" + code + "], desc[" + desc + "]";
    }

    public String printStackTrace() {
        return getFullErrorInfo();
    }
}
