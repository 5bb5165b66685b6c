/*
 * Stand-in for the Tencent ad SDK, which is not part of this bundle: it keeps the privacy
 * settings it is given.
 */
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    private static boolean sAgreePrivacyStrategy;
    private static Map<String, Boolean> sReadPrivacyInfo;
    private static Map<String, Boolean> sConvOptimizeInfo;

    public static void setAgreePrivacyStrategy(boolean agree) {
        sAgreePrivacyStrategy = agree;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        sReadPrivacyInfo = info;
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        sConvOptimizeInfo = info;
    }
}
