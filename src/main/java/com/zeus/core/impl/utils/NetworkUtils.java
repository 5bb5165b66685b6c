/*
 * Checks connectivity and manages one app-wide net-error dialog. showNetErrorDialog and
 * hideNetErrorDialog do their work on the main thread, where all three static fields are read and
 * written. The first show registers a lifecycle listener that retries a pending show on each
 * resume. A show with no usable Activity only marks itself pending, while hide clears both the
 * pending mark and the dialog.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;

public class NetworkUtils {

    private static Dialog sNetErrorDialog;
    /**
     * Set when the dialog is asked for while no Activity is on screen; it then opens on the next
     * resume.
     */
    private static boolean sPending;
    /**
     * Ensures the resume listener is registered only once, however many times the dialog is
     * requested.
     */
    private static boolean sListening;

    private static NetworkInfo activeNetwork(Context context) {
        // A null context counts as no network.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available means a connection is possible, which can be true before one is made;
        // isNetworkConnected asks whether one exists.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Shows the plain net-error dialog on the current Activity; it stays until
     * {@link #hideNetErrorDialog()} closes it.
     */
    public static void showNetErrorDialog() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!sListening) {
                    sListening = true;
                    ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
                        @Override
                        public void onResume() {
                            if (sPending) {
                                // The retry goes through showNetErrorDialog again, so it checks
                                // the Activity afresh and clears sPending once the dialog opens.
                                showNetErrorDialog();
                            }
                        }
                    });
                }
                Activity activity = ZeusPlatform.getInstance().getActivity();
                // A finishing Activity cannot host a new window, so the show waits for the next
                // resume.
                if (activity == null || activity.isFinishing()) {
                    sPending = true;
                    return;
                }
                sPending = false;
                // A second show while the dialog is up does nothing.
                if (sNetErrorDialog != null && sNetErrorDialog.isShowing()) {
                    return;
                }
                // Neither button nor cancel is set, so only hideNetErrorDialog can close it.
                sNetErrorDialog = new AlertDialog.Builder(activity)
                        .setTitle(getString(activity, "zeus_net_error_title"))
                        .setMessage(getString(activity, "zeus_net_error_tips"))
                        .setCancelable(false)
                        .create();
                sNetErrorDialog.show();
            }
        }, 0);
    }

    public static void hideNetErrorDialog() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sPending = false;
                if (sNetErrorDialog != null && sNetErrorDialog.isShowing()) {
                    sNetErrorDialog.dismiss();
                }
                // Cleared so the next show builds a new dialog on whichever Activity is current
                // then.
                sNetErrorDialog = null;
            }
        }, 0);
    }

    private static String getString(Context context, String name) {
        // When the name is missing the id is 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
