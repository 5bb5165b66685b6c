/*
 * Process-level helpers that shut the app down and find the current process's name.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;

public class AppUtils {

    /**
     * Destroys the plug-ins, closes the game's Activities and ends the process.
     */
    public static void exitApp() {
        // The plug-ins are destroyed first, while the Activities and the process still exist.
        ZeusSDK.getInstance().destroy();
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            // Closes this Activity and the ones below it in its task that share its affinity.
            activity.finishAffinity();
        }
        // Ends the process at once, so no code after this line runs.
        Process.killProcess(Process.myPid());
    }

    public static String getProcessName(Context context) {
        // Application.getProcessName exists from API 28; older versions look for this pid among
        // the running processes.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name, which is the default name of the app's main process.
        return context.getPackageName();
    }
}
