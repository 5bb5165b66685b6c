/*
 * Decides whether to call the launch listener for a game-center launch or an ordinary one, with at
 * most one game-center reward per day. checkStartFromGameCenter inspects the starting intent and
 * sets static flags. checkPrivilegeLaunch later runs on the main thread, reads a per-day cache
 * entry and calls the listener. The same daily entry gates hasGameLaunchPrivilege, and
 * launchGameCenter opens the game-center app through a deep link.
 */
package com.zeus.core.impl.privilege;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.switchconfig.SwitchConfig;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.privilege.OnGameCenterLaunchListener;

public abstract class PrivilegeManager {

    private final static String TAG = PrivilegeManager.class.getName();

    private static OnGameCenterLaunchListener launchListener;

    /**
     * Flags shared by checkStartFromGameCenter, which sets them, and checkPrivilegeLaunch, which
     * consumes and clears them.
     */
    private static boolean fromGameCenter = false;
    private static boolean gameCenterLaunch = false;
    private static boolean normalLaunch = false;

    static boolean isGameCenterLaunch() {
        return gameCenterLaunch;
    }

    static boolean isNormalLaunch() {
        return normalLaunch;
    }

    public static void checkPrivilegeLaunch() {
        // Scheduled through runOnMainThread with a 2000L argument; the flags are read when the
        // task runs, not when it is posted.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "[checkPrivilegeLaunch] ");
                // The key is the prefix plus today's date from DateUtils, so the flag starts unset
                // on each new date.
                boolean rewardedToday = ZeusCache.getInstance().getBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()));
                if (!rewardedToday && launchListener != null) {
                    if (fromGameCenter) {
                        fromGameCenter = false;
                        LogUtils.d(TAG, "[onGameCenterLaunch] ");
                        if (launchListener != null) {
                            launchListener.onGameCenterLaunch(isGameCenterLaunch());
                        }
                        // Marking today as rewarded stops further game-center callbacks and makes
                        // hasGameLaunchPrivilege return false until the date changes.
                        ZeusCache.getInstance().saveBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()), true);
                        gameCenterLaunch = false;
                    } else if (isNormalLaunch()) {
                        LogUtils.d(TAG, "[onNormalLaunch] ");
                        if (launchListener != null) {
                            launchListener.onNormalLaunch();
                        }
                    }
                    // Cleared only inside this block: if today is already rewarded or no listener
                    // is set, a pending normal launch stays flagged for a later check.
                    normalLaunch = false;
                }
            }
        }, 2000L);
    }

    /**
     * True only when the gameLaunchPrivilege switch is on and today's reward entry is not set.
     */
    public static boolean hasGameLaunchPrivilege() {
        return SwitchConfig.getInstance().isSwitchOn("gameLaunchPrivilege") && !ZeusCache.getInstance().getBoolean("ZEUS_PRIVILEGE_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()));
    }

    public static void launchGameCenter(Activity activity) {
        LogUtils.d(TAG, "[launchGameCenter] " + activity);
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package name goes into both the deep-link query and the start URI extra; any
                // failure to start, such as no app to handle the link, is printed and ignored.
                intent.setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + activity.getPackageName() + "&t_from=Privilege_" + activity.getPackageName()));
                intent.putExtra("privilege_start_uri", "game://" + activity.getPackageName());
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkStartFromGameCenter(Intent intent) {
        if (intent != null) {
            // Any non-null intent counts as a normal launch, but only a game-center launch
            // schedules the check from here.
            normalLaunch = true;
            LogUtils.d(TAG, "[checkStartFromGameCenter] " + intent.getAction());
            LogUtils.d(TAG, "[checkStartFromGameCenter] " + intent.getStringExtra("fromPackage"));
            if ("com.vivo.game".equals(intent.getStringExtra("fromPackage"))) {
                fromGameCenter = true;
                Uri uri = intent.getData();
                // Scheme and host are only logged and do not affect the flags.
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    LogUtils.d(TAG, "[checkStartFromGameCenter] scheme=" + scheme);
                    LogUtils.d(TAG, "[checkStartFromGameCenter] host=" + host);
                }
                gameCenterLaunch = true;
                checkPrivilegeLaunch();
            }
        }
    }

    public static void setLaunchListener(OnGameCenterLaunchListener launchListener) {
        PrivilegeManager.launchListener = launchListener;
    }

}
