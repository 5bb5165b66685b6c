package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.cache.ZeusCache;

public class AnalyticsServiceUtils {

    /**
     * The Zeus order id is appended; a null id turns into "null", so all payments without an id
     * share one flag.
     */
    private static final String KEY_REPORTED = "zeus_iap_reported_";

    /**
     * True when this payment was reported before (the same Zeus order), so it is dropped.
     */
    public static boolean iapEventLimit(PayEvent event) {
        return ZeusCache.getInstance().getBoolean(KEY_REPORTED + event.getZeusOrderId());
    }

    static void markReported(PayEvent event) {
        ZeusCache.getInstance().saveBoolean(KEY_REPORTED + event.getZeusOrderId(), true);
    }
}
