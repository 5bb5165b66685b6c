/*
 * Stand-in for the TapTap update SDK, which is not part of this bundle: it records the update
 * checks it is asked for; there is never an update to offer.
 */
package com.taptap.services.update;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TapUpdate {

    private static final List<Activity> sUpdateChecks = new CopyOnWriteArrayList<>();

    /** The Activity of each update check, in order. */
    public static List<Activity> getUpdateChecks() {
        return sUpdateChecks;
    }

    public static void init(Activity activity, String clientId, String clientToken) {
    }

    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        sUpdateChecks.add(activity);
    }
}
