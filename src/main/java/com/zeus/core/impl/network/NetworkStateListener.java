/*
 * Tracks connectivity with a BroadcastReceiver for CONNECTIVITY_ACTION, registered on the SDK
 * context. When the network goes from unavailable to available, it hides the network error dialog
 * and tells ConfigManager the network has recovered. The last known state lives in a static flag
 * that the receiver updates after each broadcast.
 */
package com.zeus.core.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.config.ConfigManager;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

public abstract class NetworkStateListener {

    private static final String TAG = NetworkStateListener.class.getName();

    private static NetworkStateReceiver receiver;

    /**
     * Starts as true, so a broadcast that reports availability before any loss triggers no
     * recovery.
     */
    private static boolean networkAvailable = true;

    static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void registerListener() {
        LogUtils.d(TAG, "[network state listener] register");
        // The receiver is kept so unregisterListener can remove it; with no SDK context, nothing
        // is registered.
        receiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterListener() {
        LogUtils.d(TAG, "[network state listener] unregister");
        if (receiver != null) {
            Context context = ZeusSDK.getInstance().getContext();
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        }
        // Cleared even when no context was available, so a later unregister does nothing.
        receiver = null;
    }

    public static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LogUtils.d(TAG, "[network state change] ");
                boolean available = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
                LogUtils.d(TAG, "[network state is available] " + available);
                // 网络从不可用恢复为可用
                if (!isNetworkAvailable() && available) {
                    NetworkUtils.hideNetErrorDialog();
                    ConfigManager.onNetworkRecovered();
                }
                networkAvailable = available;
            }
        }
    }

}
