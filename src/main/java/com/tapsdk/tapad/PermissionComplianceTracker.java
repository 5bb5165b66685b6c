/*
 * Reports compliance-panel and runtime-permission events to ObservabilityManager.
 * trackComplianceShow records which panel rows are visible and wraps the clickable rows' listeners
 * so each click is reported before the view's own handler runs; it reaches the panel's private
 * views by reflection on field names. trackPermissionRequest stores a timing record under a fixed
 * request code and reports each requested permission. trackPermissionResult takes the record for
 * the result's code and reports each outcome with the elapsed time. Once registered, the shared
 * instance follows activity lifecycle callbacks to keep a weak reference to the current activity
 * and to drop request records older than a minute.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.tapsdk.tapad.internal.ui.views.compliance.ComplianceView;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PermissionComplianceTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Maps a permission name to the group label sent with events; permissions not listed are
     * reported with group "other". Both location permissions share "location" and both storage
     * permissions share "storage".
     */
    public static final HashMap PERMISSION_GROUPS = new HashMap();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile PermissionComplianceTracker instance;
    /**
     * Weak references to shown compliance views keyed by their hashCode(), so holding them does
     * not keep a view alive.
     */
    public final ConcurrentHashMap viewRefs = new ConcurrentHashMap();
    /**
     * Permission name to the wall-clock time it was last requested; a repeat request overwrites
     * the earlier time.
     */
    public final ConcurrentHashMap permissionRequestTimes = new ConcurrentHashMap();
    /**
     * Request code to the RequestRecord opened for it; an entry leaves when a result for that code
     * is tracked or when onActivityResumed finds it older than 60 seconds.
     */
    public final ConcurrentHashMap requestRecords = new ConcurrentHashMap();
    /**
     * Turns true on the first register call, whether or not registration then succeeds.
     */
    public final AtomicBoolean initialized;
    /**
     * Weak so a finished activity can still be collected; set on start and resume, cleared when
     * that same activity is destroyed.
     */
    public WeakReference<Activity> resumedActivity;

    /**
     * Timing and attribution for one permission request; requestId and trackId may be null and are
     * passed unchanged to the result event.
     */
    public static final class RequestRecord {
        public long startTime;
        public String requestId;
        public String trackId;
    }

    static {
        PERMISSION_GROUPS.put("android.permission.POST_NOTIFICATIONS", "notification");
        PERMISSION_GROUPS.put("android.permission.ACCESS_FINE_LOCATION", "location");
        PERMISSION_GROUPS.put("android.permission.ACCESS_COARSE_LOCATION", "location");
        PERMISSION_GROUPS.put("android.permission.READ_PHONE_STATE", "phone_state");
        PERMISSION_GROUPS.put("android.permission.WRITE_EXTERNAL_STORAGE", "storage");
        PERMISSION_GROUPS.put("android.permission.READ_EXTERNAL_STORAGE", "storage");
    }

    public PermissionComplianceTracker() {
        new Handler(Looper.getMainLooper());
        initialized = new AtomicBoolean(false);
    }

    public static PermissionComplianceTracker getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, keeps two threads from each creating one.
        if (instance == null) {
            synchronized (PermissionComplianceTracker.class) {
                if (instance == null) {
                    instance = new PermissionComplianceTracker();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        // compareAndSet lets only the first call attempt registration. If the application context
        // is not an Application, nothing is registered and later calls do not retry.
        if (initialized.compareAndSet(false, true) && (context.getApplicationContext() instanceof Application)) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    public void trackComplianceShow(ComplianceView complianceView, AdInfo adInfo) {
        if (complianceView != null && adInfo != null) {
            try {
                viewRefs.put(complianceView.hashCode(), new WeakReference(complianceView));
                ArrayList arrayList = getComplianceShowItems(complianceView);
                // requestId is null when the ad has no trackBackData, and it is then reported as
                // null.
                String requestId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
                String trackId = adInfo.trackId;
                ObservabilityManager.getInstance().trackComplianceInfoShow(requestId, trackId, arrayList);
                // Listener wiring has its own catch, so a failure there is logged without undoing
                // the show event already reported.
                try {
                    bindClickListener(complianceView, "privacyTextView", adInfo, "privacy_policy");
                    bindClickListener(complianceView, "permissionTextView", adInfo, "permission_info");
                    bindClickListener(complianceView, "describeTextView", adInfo, "app_description");
                } catch (Exception e) {
                    TapADLogger.e("PermissionComplianceTracker: Error setting up compliance click listeners", e);
                }
            } catch (Exception e) {
                TapADLogger.e("PermissionComplianceTracker: Error tracking compliance view show", e);
            }
        }
    }

    /**
     * Does nothing for a null or empty array. One record covers the whole batch under request code
     * 10001 and replaces any earlier record with that code. One request event is sent per
     * permission, with its group.
     */
    public void trackPermissionRequest(String[] permissions) {
        if (permissions != null && permissions.length != 0) {
            try {
                RequestRecord requestRecord = new RequestRecord();
                requestRecord.startTime = System.currentTimeMillis();
                requestRecord.requestId = null;
                requestRecord.trackId = null;
                requestRecords.put(10001, requestRecord);
                for (String permission : permissions) {
                    String group = (String) PERMISSION_GROUPS.get(permission);
                    if (group == null) {
                        group = "other";
                    }
                    permissionRequestTimes.put(permission, System.currentTimeMillis());
                    ObservabilityManager.getInstance().trackPermissionRequest(group, permission);
                }
            } catch (Exception e) {
                TapADLogger.e("PermissionComplianceTracker: Error tracking permission request", e);
            }
        }
    }

    /**
     * Sends one result event per permission, all with the same elapsed time. Nothing is reported
     * when either array is null or the lengths differ.
     */
    public void trackPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && grantResults != null && permissions.length == grantResults.length) {
            try {
                // Removing the record means a second result for the same code falls back to a
                // fresh record.
                RequestRecord requestRecord = (RequestRecord) requestRecords.remove(Integer.valueOf(requestCode));
                // Without a stored record the start is backdated by 1000 ms, so elapsed comes out
                // near one second instead of zero; a result for code 42 when only 10001 was stored
                // reports about 1000.
                if (requestRecord == null) {
                    requestRecord = new RequestRecord();
                    requestRecord.startTime = System.currentTimeMillis() - 1000;
                }
                long elapsed = System.currentTimeMillis() - requestRecord.startTime;
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    // A grant value of 0 is PackageManager.PERMISSION_GRANTED; any other value
                    // counts as denied.
                    boolean granted = grantResults[index] == 0;
                    String group = (String) PERMISSION_GROUPS.get(permission);
                    if (group == null) {
                        group = "other";
                    }
                    // Granted permissions are "allow". A denied permission is "never_ask_again"
                    // when the system would not show a rationale for it, otherwise "deny".
                    String result = granted ? "allow" : !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? "never_ask_again" : "deny";
                    ObservabilityManager.getInstance().trackPermissionResult(requestRecord.requestId, requestRecord.trackId, group, permission, granted, elapsed, result);
                }
            } catch (Exception e) {
                TapADLogger.e("PermissionComplianceTracker: Error tracking permission result", e);
            }
        }
    }

    /**
     * Replaces the click listener of the ComplianceView field named fieldName with one that first
     * reports a click of clickType and then calls the listener that was there before. A missing
     * field or a null view leaves the view unchanged; other errors are logged.
     */
    public void bindClickListener(ComplianceView complianceView, String fieldName, AdInfo adInfo, String clickType) {
        try {
            Field declaredField = ComplianceView.class.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            View view = (View) declaredField.get(complianceView);
            if (view != null) {
                View.OnClickListener onClickListener = null;
                // Reads the listener already set on the view so that it still runs after the click is tracked.
                try {
                    // Reads View's hidden listener info through reflection. If that fails, the view
                    // keeps its own listener and the click is not tracked.
                    Method declaredMethod = View.class.getDeclaredMethod("getListenerInfo", new Class[0]);
                    declaredMethod.setAccessible(true);
                    Object listenerInfo = declaredMethod.invoke(view, new Object[0]);
                    Field listenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
                    listenerField.setAccessible(true);
                    onClickListener = (View.OnClickListener) listenerField.get(listenerInfo);
                } catch (Exception ignored) {
                    return;
                }
                // Copied into a final local so the lambda can capture it; it is null when the view
                // had no listener.
                View.OnClickListener originalListener = onClickListener;
                view.setOnClickListener(clickedView -> {
                    try {
                        String permissionInfo = null;
                        String requestId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
                        String trackId = adInfo.trackId;
                        // The hash comparisons pick a branch and equals confirms the match. When
                        // clickType matches none of them, kind keeps 65535 and the click is only
                        // forwarded.
                        char kind = 65535;
                        int hashCode = clickType.hashCode();
                        if (hashCode != -1621843682) {
                            if (hashCode != -1432341794) {
                                if (hashCode == 926873033 && clickType.equals("privacy_policy")) {
                                    kind = 0;
                                }
                            } else if (clickType.equals("app_description")) {
                                kind = 2;
                            }
                        } else if (clickType.equals("permission_info")) {
                            kind = 1;
                        }
                        // Only privacy_policy and permission_info send an event; app_description
                        // sets kind 2, for which nothing is reported.
                        if (kind == 0) {
                            String privacyPolicy = adInfo.appInfo != null ? adInfo.appInfo.privacyPolicy : null;
                            ObservabilityManager.getInstance().trackPrivacyPolicyClick(requestId, trackId, privacyPolicy);
                        } else if (kind == 1) {
                            if (adInfo.appInfo != null) {
                                permissionInfo = adInfo.appInfo.permissionInfo;
                            }
                            ObservabilityManager.getInstance().trackPermissionInfoClick(requestId, trackId, permissionInfo);
                        }
                    } catch (Exception e) {
                        TapADLogger.e("PermissionComplianceTracker: Error tracking compliance click", e);
                    }
                    // Runs after the try, so the original listener is still called when reporting
                    // throws.
                    if (originalListener != null) {
                        originalListener.onClick(clickedView);
                    }
                });
            }
        } catch (Exception e) {
            TapADLogger.e("PermissionComplianceTracker: Error setting click listener for " + fieldName, e);
        }
    }

    /**
     * Builds the list of visible panel rows in a fixed order: privacy, permissions, description,
     * version, supplier. With only the privacy and supplier views visible, the result is
     * [privacy_policy, developer_info]. These labels differ from the click types, for example
     * permissions versus permission_info.
     */
    public static ArrayList getComplianceShowItems(ComplianceView complianceView) {
        ArrayList arrayList = new ArrayList();
        try {
            if (isViewVisible(complianceView, "privacyTextView")) {
                arrayList.add("privacy_policy");
            }
            if (isViewVisible(complianceView, "permissionTextView")) {
                arrayList.add("permissions");
            }
            if (isViewVisible(complianceView, "describeTextView")) {
                arrayList.add("app_info");
            }
            if (isViewVisible(complianceView, "privacyVersionTextView")) {
                arrayList.add("app_version");
            }
            if (isViewVisible(complianceView, "supplierTextView")) {
                arrayList.add("developer_info");
            }
        } catch (Exception e) {
            TapADLogger.e("PermissionComplianceTracker: Error getting compliance show items", e);
        }
        return arrayList;
    }

    /**
     * Reads the private view field by reflection; a missing field, a null view or any error
     * returns false. Visibility 0 is View.VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    public static boolean isViewVisible(ComplianceView complianceView, String fieldName) {
        try {
            Field declaredField = ComplianceView.class.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            View view = (View) declaredField.get(complianceView);
            return view != null && view.getVisibility() == 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Both started and resumed overwrite the reference, so it follows the most recent activity
        // to come forward.
        resumedActivity = new WeakReference(activity);
        long currentTimeMillis = System.currentTimeMillis();
        // ConcurrentHashMap iterators allow removal during iteration, so stale entries are dropped
        // inside the loop. A record started 61000 ms before this resume is removed; one started
        // 59000 ms before is kept.
        for (Map.Entry entry : (Set<Map.Entry>) requestRecords.entrySet()) {
            if (currentTimeMillis - ((RequestRecord) entry.getValue()).startTime > 60000) {
                requestRecords.remove(entry.getKey());
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        resumedActivity = new WeakReference(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying some other activity leaves the reference to the
        // current one in place.
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }
}
