/*
 * Stand-in for the Tencent ad SDK, which is not part of this bundle: there is no network here
 * to apply the privacy settings to, so they are taken and dropped.
 */
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    public static void setAgreePrivacyStrategy(boolean agree) {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
    }
}
