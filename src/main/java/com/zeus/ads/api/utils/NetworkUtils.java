/*
 * Passes the network check straight to the core NetworkUtils of the same name.
 */
package com.zeus.ads.api.utils;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.zeus.core.impl.utils.NetworkUtils.isNetworkAvailable(context);
    }
}
