/*
 * Reads the parameter map filed under "reyun" from AnalyticsParamsUtils into a static field, and
 * hands it out wrapped in AnalyticsParams; initAnalyticsParams must run before getAnalyticsParams,
 * or the getter returns null.
 */
package com.zeus.analytics.reyun.core.params;

import android.content.Context;

import com.zeus.analytics.impl.core.utils.AnalyticsParamsUtils;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;

import java.util.Map;

public class ReyunParamsManager {

    private static final String TAG = ReyunParamsManager.class.getName();
    private static final String ZEUS_ANALYTICS_PARAMS = "reyun";
    private static Map<String, String> sAnalyticsParams;

    public static void initAnalyticsParams(Context context) {
        sAnalyticsParams = AnalyticsParamsUtils.getParams(ZEUS_ANALYTICS_PARAMS);
    }

    //提供获取REYUN参数的方法
    public static AnalyticsParams getAnalyticsParams() {
        AnalyticsParams analyticsParams = null;
        // The field stays null until init stores a non-null map, so callers must check the result.
        if (sAnalyticsParams != null) {
            analyticsParams = new AnalyticsParams(sAnalyticsParams);
        }
        
        return analyticsParams;
    }
}
