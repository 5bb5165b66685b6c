package com.zeus.core.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.privilege.PrivilegeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relays the Activity lifecycle of the game to the listeners that the plug-ins add, and keeps the
 * Activity the game is on. The game's Activity is the app's launcher Activity; the SDK's own
 * screens (pay screen, login chooser, WeChat entry) are neither kept nor relayed.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager sInstance;

    // Listeners are added while running and never removed.
    private final List<ActivityLifecycleAdapter> mListeners = new CopyOnWriteArrayList<>();
    private Activity mActivity;
    private boolean mLaunched;

    public static synchronized ActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleManager();
        }
        return sInstance;
    }

    public void addActivityLifecycleListener(ActivityLifecycleAdapter listener) {
        mListeners.add(listener);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Compares class names with the launcher Activity; a package without a launch intent has no
     * game Activity, so nothing is kept or relayed.
     */
    private static boolean isGameActivity(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return launch != null && launch.getComponent() != null
                && launch.getComponent().getClassName().equals(activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isGameActivity(activity)) {
            return;
        }
        // Kept from create as well as resume, so getActivity works before the first resume.
        mActivity = activity;
        if (!mLaunched) {
            // The first Activity is the launch: its intent tells whether the game centre started us.
            mLaunched = true;
            PrivilegeManager.checkStartFromGameCenter(activity.getIntent());
            // Permissions are asked once per process, at the first game Activity, and only after
            // consent.
            ZeusSDK.getInstance().requestPermissions(activity);
        }
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isGameActivity(activity)) {
            return;
        }
        mActivity = activity;
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isGameActivity(activity)) {
            return;
        }
        // mActivity stays set while paused or stopped; only the destroy of that same Activity
        // clears it.
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isGameActivity(activity)) {
            return;
        }
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isGameActivity(activity)) {
            return;
        }
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onDestroy();
        }
        // Cleared only when the destroyed Activity is the kept one, so a newer instance created
        // first stays.
        if (mActivity == activity) {
            mActivity = null;
        }
    }
}
