/*
 * Turns activity lifecycle, connectivity, screen and package-install changes into observability
 * events sent through ObservabilityManager. init registers this object as the lifecycle callback
 * and adds a network callback and a screen receiver. registerPackageReceiver separately adds an
 * install receiver, which a remotely configured timer removes. A foreground event is built when
 * the started-activity count reaches one, and a background check is posted 700 ms after the count
 * drops to zero, so a quick return or a configuration change cancels it. Reasons, timestamps and
 * the last activity are fields shared by these callbacks, and network re-checks are posted onto
 * the main-thread handler.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.log.TapADLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生命周期与环境跟踪器
 * 基于标准埋点字典自动检测并发送：
 * - app_foreground: App 进入前台
 * - app_background: App 进入后台
 * - network_state_change: 网络状态改变
 * - app_install_detected: 应用安装检测
 * - activity_lifecycle: Activity 生命周期事件
 */
public final class LifecycleEnvTracker implements Application.ActivityLifecycleCallbacks {
    public static volatile LifecycleEnvTracker instance;
    /**
     * Started-but-not-stopped activity count: reaching 1 in onActivityStarted can report
     * foreground, and returning to 0 in onActivityStopped schedules the background check.
     */
    public final AtomicInteger activityCount = new AtomicInteger(0);
    /**
     * Copied from isChangingConfigurations on every stop; while true, a count of 0 schedules no
     * background check and a count of 1 reports no foreground, so a rotation emits neither event.
     */
    public final AtomicBoolean inConfigChange = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last background event; 0 means none yet, which gives the next
     * foreground a background_duration of 0 and launch_type first.
     */
    public long backgroundTimeMillis = 0;
    public long foregroundTimeMillis = 0;
    /**
     * Flipped by getAndSet in both directions, so each foreground event is followed by at most one
     * background event and vice versa.
     */
    public final AtomicBoolean inForeground = new AtomicBoolean(false);
    /**
     * Delayed onAppBackground runnable, kept so a quick return in onActivityStarted can cancel it;
     * onAppBackground clears it when it runs.
     */
    public Runnable pendingBackgroundTask = null;
    public String lastActivityName = "unknown";
    public WeakReference<Activity> lastActivity = null;
    /**
     * Reported with the next foreground event and then reset to user_action; onActivityCreated and
     * the screen-on broadcast change it in between.
     */
    public String resumeReason = "user_action";
    /**
     * Reported with the next background event and then reset; a configuration change sets
     * config_change, and screen-off overrides it with screen_off.
     */
    public String backgroundReason = "user_action";
    public boolean screenOff = false;
    /**
     * Code from NetworkUtils last seen by onNetworkStateChanged; a network event is sent only when
     * a fresh reading differs from it.
     */
    public String networkType = "unknown";
    public ConnectivityManager connectivityManager;
    public NetworkChangeCallback networkCallback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ScreenStateReceiver screenStateReceiver;
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True between a successful package receiver registration and its unregistration;
     * compareAndSet on it decides whether a call registers, extends or unregisters.
     */
    public final AtomicBoolean packageReceiverRegistered = new AtomicBoolean(false);
    public PackageInstallReceiver packageInstallReceiver;
    public Runnable packageTimeoutTask;

    public void init(Context context) {
        // The flag is set before any registration, so a later call does nothing even if the
        // registrations below failed.
        if (!initialized.compareAndSet(false, true)) {
            return; // 已经初始化过
        }

        Context appContext = context.getApplicationContext();
        // Lifecycle callbacks need an Application; with any other context type, activity tracking
        // stays off while network and screen monitoring still start.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
        }

        try {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 获取初始网络状态
                networkType = NetworkUtils.getNetworkType(appContext);

                // 创建网络回调
                networkCallback = new NetworkChangeCallback();

                // 监听具备 INTERNET 能力的网络变化
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
                // Network callbacks run off the main thread, so NetworkChangeCallback only posts a
                // re-check to mainHandler.
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        } catch (Exception e) {
            TapADLogger.e("LifecycleEnvTracker: Error initializing network monitoring", e);
        }

        // 设置屏幕状态接收器
        try {
            screenStateReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Without a handler argument the receiver runs on the main thread, alongside the
            // lifecycle callbacks that read screenOff.
            appContext.registerReceiver(screenStateReceiver, filter);
        } catch (Exception e) {
            TapADLogger.e("LifecycleEnvTracker: Error initializing screen state monitoring", e);
        }
    }

    /**
     * 注册应用包安装监听器
     */
    public void registerPackageReceiver() {
        // Works from ContextHolder.appContext, so it returns early until that holder is set, or
        // when the remote flag enable_package_install_receiver (default true) is false.
        Context context = ContextHolder.appContext;
        if (context == null || !RemoteConfig.getBoolean("enable_package_install_receiver", true)) {
            return;
        }

        // 检查是否已注册，使用 CAS 操作
        if (!packageReceiverRegistered.compareAndSet(false, true)) {
            // 已注册，取消旧的定时器并重新安排
            if (packageTimeoutTask != null) {
                // A repeat call keeps the existing receiver and only restarts the timeout, so the
                // receiver stays for a full timeout after the latest call.
                mainHandler.removeCallbacks(packageTimeoutTask);
            }
            schedulePackageReceiverTimeout();
            return;
        }

        try {
            packageInstallReceiver = new PackageInstallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");

            // Android 13+ 要求指定 RECEIVER 导出标志。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver;
                // package-added and replaced broadcasts come from the system and still arrive.
                context.registerReceiver(packageInstallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(packageInstallReceiver, filter);
            }

            // 按配置时长后自动取消注册。
            schedulePackageReceiverTimeout();
        } catch (Exception e) {
            // Resetting the flag lets a later call try to register again instead of being treated
            // as already registered.
            packageReceiverRegistered.set(false);
            TapADLogger.e("LifecycleEnvTracker: Error registering package install receiver", e);
        }
    }

    /**
     * 安排包接收器自动取消注册的超时处理
     */
    public void schedulePackageReceiverTimeout() {
        // An unset value defaults to 600 seconds; the value is read on every call, so a config
        // change takes effect at the next registration or extension.
        Integer timeout = RemoteConfig.getInteger("package_receiver_timeout_s");
        int timeoutSec = timeout != null ? timeout : 600; // 默认 10 分钟

        // With no timer the receiver stays registered; a repeat registerPackageReceiver still
        // cancels the previous timer but sets none.
        if (timeoutSec <= 0) {
            // 0 或负数表示永不超时
            return;
        }

        packageTimeoutTask = () -> unregisterPackageReceiver(timeoutSec);
        // Multiplying by 1000L makes the product long, so large second counts don't overflow; 600
        // gives a delay of 600000 ms.
        mainHandler.postDelayed(packageTimeoutTask, timeoutSec * 1000L);
    }

    /**
     * 注销应用包安装监听器
     */
    private void unregisterPackageReceiver(int timeoutSec) {
        Context context = ContextHolder.appContext;
        // compareAndSet lets only one caller unregister per registration; a null appContext leaves
        // the receiver registered and the flag true.
        if (context != null && packageReceiverRegistered.compareAndSet(true, false)) {
            // 取消任何待处理的超时任务
            if (packageTimeoutTask != null) {
                mainHandler.removeCallbacks(packageTimeoutTask);
                packageTimeoutTask = null;
            }

            try {
                if (packageInstallReceiver != null) {
                    context.unregisterReceiver(packageInstallReceiver);
                    packageInstallReceiver = null;
                }
            } catch (Exception e) {
                TapADLogger.e("LifecycleEnvTracker: Error unregistering package install receiver", e);
            }
        }
    }

    /**
     * 应用包安装广播接收器 - 监听应用安装事件
     */
    public final class PackageInstallReceiver extends BroadcastReceiver {
        /**
         * Handles a package being added or replaced: a matching download record attaches bookmark,
         * bid and elapsed-time fields, and the install-detected event is sent with or without one.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String packageName = null;
                if (intent.getData() != null) {
                    packageName = intent.getData().getSchemeSpecificPart();
                }

                if (packageName != null) {
                    // 从 DownloadTracker 获取下载追踪信息
                    String bookmarkId = null;
                    String adBidId = null;
                    Long timeSinceDownload = null;

                    try {
                        DownloadTracker tracker = DownloadTracker.getInstance();
                        DownloadTracker.DownloadRecord info = tracker.downloads.get(packageName);
                        // Records older than DownloadTracker.expireMillis are removed and treated
                        // as absent, so an install long after a download is not linked to it.
                        if (info != null && System.currentTimeMillis() - info.downloadTime > DownloadTracker.expireMillis) {
                            // 已过期则移除
                            tracker.downloads.remove(packageName);
                            info = null;
                        }

                        if (info != null) {
                            DownloadBookmark bookmark = info.bookmark;
                            bookmarkId = bookmark != null ? bookmark.bookmarkId : null;
                            adBidId = bookmark != null ? bookmark.adBidId : null;
                            // Example: a download at 1000000 ms and an install at 1045000 ms give
                            // 45000 ms.
                            timeSinceDownload = System.currentTimeMillis() - info.downloadTime;
                            // The record is consumed, so a later replace of the same package sends
                            // the event without download fields.
                            DownloadTracker.getInstance().remove(packageName);
                        }
                    } catch (Exception e) {
                        // DownloadTracker 可能未初始化或抛出异常
                        // 事件仍会在不带下载关联的情况下发送
                    }

                    // 发送 app_install_detected 标准埋点
                    ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
                    // Event building is skipped while observability is disabled, though an expired
                    // or matched download record has already been removed above.
                    if (observabilityManager.enabled) {
                        try {
                            observabilityManager.trackEvent("ab76d7c5",
                                    new EventBuilder().setBookmarkId(bookmarkId).setAdBidId(adBidId)
                                            .addParam(packageName, "package_name")
                                            .addParam("broadcast_receiver", "detection_method")
                                            .addParam(timeSinceDownload, "time_since_download")
                                            .setContextData(null).build());
                        } catch (Exception e) {
                            TapADLogger.e("ObservabilityManager: Error tracking app_install_detected", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only notification extras or intent data with a scheme change resumeReason, and a
        // notification extra wins over a data URI; any other launch leaves the current value for
        // onActivityStarted to report.
        Intent intent = activity.getIntent();
        if (intent != null) {
            // 检测恢复原因
            if (intent.hasExtra("notification_id") || intent.hasExtra("from_notification")) {
                resumeReason = "notification";
            } else if (intent.getData() != null && intent.getData().getScheme() != null) {
                resumeReason = "deep_link";
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // 跟踪最后访问的 Activity
        lastActivity = new WeakReference<>(activity);
        // Set on every start before the foreground check, so the foreground event names the
        // activity that brought the app back.
        lastActivityName = activity != null ? activity.getClass().getName() : "unknown";

        // 如果存在待处理的后台任务则取消（快速返回）
        if (pendingBackgroundTask != null) {
            // Cancels the background check posted by onActivityStopped, so returning within 700 ms
            // produces neither a background event nor a new foreground event.
            mainHandler.removeCallbacks(pendingBackgroundTask);
            pendingBackgroundTask = null;
        }

        // Short-circuit order matters: getAndSet runs only after the count and config checks pass,
        // so inForeground turns true only when a foreground event is built.
        if (activityCount.incrementAndGet() == 1
                && !inConfigChange.get()
                && !inForeground.getAndSet(true)) {

            long nowMillis = System.currentTimeMillis();
            // Example: background at 10000 ms and now at 12500 ms give 2500 ms; before any
            // background the value is 0.
            long backgroundDuration = backgroundTimeMillis > 0 ? nowMillis - backgroundTimeMillis : 0;
            foregroundTimeMillis = nowMillis;

            // 构建 app_foreground 的 context_data
            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("background_duration", backgroundDuration);
            contextData.put("resume_reason", resumeReason);
            contextData.put("last_activity", lastActivityName);

            // 计算启动类型
            // 根据后台时长判断启动类型：
            // first: 首次启动（无后台历史）
            // hot: < 3 秒
            // warm: 3-30 秒
            // cold: > 30 秒
            String launchType;
            // Example: 2500 ms is hot, exactly 3000 ms is warm and exactly 30000 ms is cold, since
            // each test is strictly less than; a measured duration of 0 also reads as first.
            if (backgroundDuration == 0) {
                launchType = "first";
            } else if (backgroundDuration < 3000) {
                launchType = "hot";
            } else if (backgroundDuration < 30000) {
                launchType = "warm";
            } else {
                launchType = "cold";
            }
            contextData.put("launch_type", launchType);

            // 添加当前网络类型
            contextData.put("network_type", NetworkUtils.getNetworkType(ContextHolder.appContext));

            // 添加 activity 类型上下文
            Activity current = lastActivity != null ? lastActivity.get() : null;
            // Classifies the activity just started; normal activities add nothing, so
            // context_activity_type appears only for the ad-like and browser patterns.
            String activityType = getActivityType(current);
            if (activityType != null && !"normal".equals(activityType)) {
                contextData.put("context_activity_type", activityType);
            }

            // 通过 ObservabilityManager 发送 app_foreground 标准埋点
            ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
            String reason = resumeReason;
            // When observability is disabled the event is skipped, but the timestamp above and the
            // reason reset below still happen.
            if (observabilityManager.enabled) {
                try {
                    observabilityManager.trackEvent("55a6e66f",
                            new EventBuilder().setBookmarkId(null).setAdBidId(null)
                                    .addParam(Long.valueOf(backgroundDuration), "background_duration")
                                    .addParam(reason, "resume_reason")
                                    .setContextData(contextData).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking app_foreground", e);
                }
            }

            // 重置原因以待下次使用
            resumeReason = "user_action";
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause each send one lifecycle event per activity transition, regardless of
        // the started count or foreground state; a null activity is reported as unknown with a
        // null activity_type.
        String activityName = activity != null ? activity.getClass().getName() : "unknown";

        // 根据 Activity 名称推断 Activity 类型
        String activityType = getActivityType(activity);

        // 通过 ObservabilityManager 发送 activity_lifecycle 标准埋点，状态为 "resumed"
        ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
        if (observabilityManager.enabled) {
            try {
                observabilityManager.trackEvent("f745a67f",
                        new EventBuilder().setBookmarkId(null).setAdBidId(null)
                                .addParam("resumed", "lifecycle_state")
                                .addParam(activityName, "activity_name")
                                .addParam(activityType, "activity_type")
                                .setContextData(null).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking activity_lifecycle", e);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity != null ? activity.getClass().getName() : "unknown";

        // 根据 Activity 名称推断 Activity 类型
        String activityType = getActivityType(activity);

        // 通过 ObservabilityManager 发送 activity_lifecycle 标准埋点，状态为 "paused"
        ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
        if (observabilityManager.enabled) {
            try {
                observabilityManager.trackEvent("f745a67f",
                        new EventBuilder().setBookmarkId(null).setAdBidId(null)
                                .addParam("paused", "lifecycle_state")
                                .addParam(activityName, "activity_name")
                                .addParam(activityType, "activity_type")
                                .setContextData(null).build());
            } catch (Exception e) {
                TapADLogger.e("ObservabilityManager: Error tracking activity_lifecycle", e);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Overwritten on every stop, so a normal stop after a rotation clears it, and the next
        // stop of the last activity schedules a background check again.
        inConfigChange.set(activity.isChangingConfigurations());
        if (activity.isChangingConfigurations()) {
            // config_change waits for the next background event, and screen_off can still override
            // it if the screen is off.
            backgroundReason = "config_change";
        }

        // 当最后一个 Activity 停止时进行防抖操作
        if (activityCount.decrementAndGet() == 0 && !inConfigChange.get()) {
            // 延迟防抖：暂存 runnable 以便快速返回时可以取消
            pendingBackgroundTask = this::onAppBackground;
            // Example: the last activity stops at t=0; a start before t=700 ms cancels this task,
            // otherwise onAppBackground runs and re-checks the count.
            mainHandler.postDelayed(pendingBackgroundTask, 700L); // 700ms 防抖时长
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 暂不实现
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 暂不实现
    }

    private void onAppBackground() {
        // Re-checks the count in case an activity started without cancelling the task, and
        // getAndSet(false) allows one background event per foreground period.
        if (activityCount.get() == 0 && inForeground.getAndSet(false)) {
            long nowMillis = System.currentTimeMillis();
            // Example: foreground at 5000 ms and now at 65000 ms give 60000 ms; the same now
            // becomes backgroundTimeMillis for the next foreground duration.
            long foregroundDuration = foregroundTimeMillis > 0 ? nowMillis - foregroundTimeMillis : 0;
            backgroundTimeMillis = nowMillis;

            // 检测屏幕关闭作为背景原因
            if (screenOff) {
                backgroundReason = "screen_off";
            }

            // 构建 app_background 的 context_data
            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("foreground_duration", foregroundDuration);
            contextData.put("background_reason", backgroundReason);
            contextData.put("last_activity", lastActivityName);

            // 基于可用内存添加内存级别
            String memoryLevel = "normal";
            try {
                // A null ContextHolder.appContext throws here and is caught, leaving memory_level
                // at normal.
                ActivityManager am = (ActivityManager) ContextHolder.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memInfo);
                    if (memInfo.lowMemory) {
                        memoryLevel = "low";
                    } else {
                        // 估算：可用 < 20% = 低，< 50% = 中，>= 50% = 高
                        long availableMb = memInfo.availMem * 100 / memInfo.totalMem;
                        if (availableMb < 20) {
                            memoryLevel = "low";
                        } else if (availableMb < 50) {
                            memoryLevel = "normal";
                        } else {
                            memoryLevel = "high";
                        }
                    }
                }
            } catch (Exception e) {
                TapADLogger.e("LifecycleEnvTracker: Error getting memory level", e);
            }
            contextData.put("memory_level", memoryLevel);

            // 添加 activity 类型上下文
            Activity current = lastActivity != null ? lastActivity.get() : null;
            // Uses the last started activity if it is still alive; a collected reference yields
            // null and no context_activity_type.
            String activityType = getActivityType(current);
            if (activityType != null && !"normal".equals(activityType)) {
                contextData.put("context_activity_type", activityType);
            }

            // 通过 ObservabilityManager 发送 app_background 标准埋点
            ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
            String reason = backgroundReason;
            if (observabilityManager.enabled) {
                try {
                    observabilityManager.trackEvent("757da107",
                            new EventBuilder().setBookmarkId(null).setAdBidId(null)
                                    .addParam(Long.valueOf(foregroundDuration), "foreground_duration")
                                    .addParam(reason, "background_reason")
                                    .setContextData(contextData).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking app_background", e);
                }
            }

            // 重置原因以待下次使用
            backgroundReason = "user_action";
        }

        // 清除防抖状态
        pendingBackgroundTask = null;
    }

    /**
     * 根据 Activity 名称模式推断 Activity 类型
     *
     * @param activity Activity 实例
     * @return 用于标准埋点的 activity 类型，activity 为 null 时返回 null
     */
    public static String getActivityType(Activity activity) {
        if (activity == null) {
            return null;
        }

        // Matches substrings of the full class name, package included, case-sensitively and in
        // this order, so a name containing both Splash and Reward is splash.
        String className = activity.getClass().getName();
        if (className.contains("Splash")) {
            return "splash";
        } else if (className.contains("Reward")) {
            return "reward";
        } else if (className.contains("Interstitial")) {
            return "interstitial";
        } else if (className.contains("Feed")) {
            return "feed";
        } else if (className.contains("Banner")) {
            return "banner";
        } else if (className.contains("Browser")) {
            return "browser";
        }
        return "normal";
    }

    /**
     * 获取人类可读的网络类型名称
     *
     * @param networkType 网络类型代码
     * @return 人类可读的名称
     */
    public static String getNetworkTypeName(String networkType) {
        // Any other code becomes mobile; a null argument throws NullPointerException from the
        // string switch.
        switch (networkType) {
            case "0":
                return "none";
            case "2":
                return "wifi";
            case "3":
                return "3g";
            case "4":
                return "4g";
            case "5":
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * 网络状态变化回调 - 监听网络连接变化
     */
    public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        /**
         * Every callback only posts a re-check, so a burst of callbacks may queue several checks,
         * but only an actual type change produces an event.
         */
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            scheduleNetworkUpdate();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            scheduleNetworkUpdate();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            scheduleNetworkUpdate();
        }
    }

    /**
     * 屏幕状态变化广播接收器
     */
    public final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only screen off and screen on are handled; other actions, including user-present
            // from the filter, fall through the switch unchanged.
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    screenOff = false;
                    // Screen-on while no activity is started marks the next foreground as
                    // screen_on, unless onActivityCreated later sees a notification or deep link.
                    if (activityCount.get() == 0) {
                        resumeReason = "screen_on";
                    }
                    break;
            }
        }
    }

    /**
     * Posting to mainHandler runs each check on the main thread, where the lifecycle callbacks
     * also read and write tracker state.
     */
    public void scheduleNetworkUpdate() {
        // 在主线程上调度以避免竞态条件
        mainHandler.post(this::onNetworkStateChanged);
    }

    private void onNetworkStateChanged() {
        Context ctx = ContextHolder.appContext;
        if (ctx == null) {
            return;
        }

        String newType = NetworkUtils.getNetworkType(ctx);
        // Only a change from the recorded type proceeds, so repeated callbacks for the same
        // network send nothing.
        if (!newType.equals(networkType)) {
            String oldType = networkType;

            // Wi-Fi 已连接时通知一次网络恢复监听者并移除
            Context context = ContextHolder.appContext;
            if (context != null) {
                TrackingHelper helper = TrackingHelper.getInstance();
                // TrackingHelper listeners are notified only on a type change while Wi-Fi is
                // connected; each entry is removed after one attempt, whether its listener was
                // collected, succeeded or threw.
                if (!helper.networkListeners.isEmpty()) {
                    NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null && wifiInfo.isConnected()) {
                        Iterator<WeakReference<TrackingHelper.NetworkListener>> iterator = helper.networkListeners.iterator();
                        while (iterator.hasNext()) {
                            WeakReference<TrackingHelper.NetworkListener> reference = iterator.next();
                            TrackingHelper.NetworkListener listener = reference.get();
                            if (listener != null) {
                                try {
                                    listener.onNetworkRestored();
                                } catch (Throwable ignored) {
                                }
                            }
                            helper.networkListeners.remove(reference);
                        }
                    }
                }
            }

            // 根据网络类型确定网络质量
            String quality;
            // Example: a change from 4 to 2 reports excellent, and any code not listed reports
            // unknown.
            switch (newType) {
                // Wi-Fi 或 5G 连接
                case "2":
                case "5":
                    quality = "excellent";
                    break;
                // 4G 连接
                case "4":
                    quality = "good";
                    break;
                // 3G 连接
                case "3":
                    quality = "fair";
                    break;
                // 无连接或断开
                case "0":
                    quality = "none";
                    break;
                // 其他
                default:
                    quality = "unknown";
                    break;
            }

            // 通过 ObservabilityManager 发送 network_state_change 标准埋点
            ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
            String fromNetwork = getNetworkTypeName(oldType);
            String toNetwork = getNetworkTypeName(newType);
            if (observabilityManager.enabled) {
                try {
                    observabilityManager.trackEvent("fc3b8111",
                            new EventBuilder().setBookmarkId(null).setAdBidId(null)
                                    .addParam(fromNetwork, "from_network")
                                    .addParam(toNetwork, "to_network")
                                    .addParam(quality, "network_quality")
                                    .setContextData(null).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking network_state_change", e);
                }
            }

            // Updated even when observability is disabled, so the next check compares with the
            // latest reading.
            networkType = newType;
        }
    }
}
