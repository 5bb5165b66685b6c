package com.zeus.core.impl.base.lifecycle;

import android.app.Activity;

/**
 * Activity lifecycle events relayed by ActivityLifecycleManager; subclasses override what they
 * need.
 */
public class ActivityLifecycleAdapter {

    /**
     * Only onCreate receives the Activity; the other events carry none.
     */
    public void onCreate(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
