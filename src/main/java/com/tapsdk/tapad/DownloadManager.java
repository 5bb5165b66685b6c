/*
 * Connects one ad's download in a DownloadEngine to a list of DownloadView listeners. The
 * constructor creates the engine, routes the engine's progress and state callbacks into
 * handleProgress and handleStateChange, subscribes to EventPayload on the shared EventBus, and
 * binds an AdInfo if one is given. Callbacks are dropped unless their key equals downloadKey; the
 * ones that match go to every view through notifyViews. onEvent and startDownload bind, start,
 * pause, resume or reset the ad's task. Each install type is pendingAction when set, otherwise
 * defaultAction; starting a download stores the chosen type in pendingAction.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadManager {

  /**
   * Holds the per-key task states read by getStatus and getProgress; initListener replaces its
   * single stateListener.
   */
  public final DownloadEngine downloadManager;

  /**
   * Held weakly so this object does not keep the context alive; DestroyEvent sets it to null,
   * after which setAdInfo returns early and handleUninstall installs nothing.
   */
  public WeakReference<Context> contextRef;

  public AdInfo adInfo;

  /**
   * Computed from the bound ad by DownloadKeys.keyOf; while it is null, engine callbacks are
   * ignored, getStatus returns 1 and getProgress returns 0.
   */
  public String downloadKey;

  /**
   * May hold a null entry; notifyViews skips nulls, and the instanceof checks are false for null.
   */
  public final ArrayList<DownloadView> listeners = new ArrayList<>();

  public AdType defaultAction = AdType.InterstitialAd;

  /**
   * 当前下载任务的安装类型，为 null 时使用 defaultAction。
   */
  public AdType pendingAction;

  public EventBus.EventSubscription busRegistration;

  public DownloadManager(Context context, AdConfig config) {
    this(context, config, null, AdType.NativeFeedAd);
  }

  /**
   * Order matters: contextRef must be set before setAdInfo reads it, and the engine listener is
   * installed before any download can start.
   */
  public DownloadManager(Context context, DownloadView view, AdInfo info, AdType action) {
    this.contextRef = new WeakReference<>(context);
    this.downloadManager = new DownloadEngine(context);

    listeners.add(view);
    defaultAction = action;
    initListener();

    registerBus();

    if (info != null) {
      setAdInfo(info);
    }
  }

  /**
   * Dereferences info, so it must not be null. Ads without appInfo or downloadUrl, ads rejected by
   * AdValidator, or a collected context leave the previous binding unchanged and call no
   * ReadyListener.
   */
  public final void setAdInfo(AdInfo info) {
    if (info.appInfo == null || info.appInfo.downloadUrl == null) {
      return;
    }
    Context context = contextRef != null ? contextRef.get() : null;
    if (context == null || !AdValidator.isValid(context, info)) {
      return;
    }

    this.adInfo = info;
    this.downloadKey = DownloadKeys.keyOf(info);

    for (DownloadView listener : listeners) {
      if (listener instanceof ReadyListener) {
        ((ReadyListener) listener).prepare();
      }
    }
  }

  /**
   * Example: a task whose state ordinal is 4 returns 4, while ordinal 6 (reported as finish in
   * handleStateChange), 0 or 1 returns 1. A missing task counts as IDLE.
   */
  public final int getStatus() {
    if (downloadKey == null) {
      return 1;
    }
    DownloadTask task = downloadManager.states.get(downloadKey);
    DownloadEngine.DownloadState state = task != null ? task.state : DownloadEngine.DownloadState.IDLE;
    int ordinal = state.ordinal();
    // 状态序号 2..5 直接作为返回值，其余都按 1 处理
    if (ordinal >= 2 && ordinal <= 5) {
      return ordinal;
    }
    return 1;
  }

  public final int getProgress() {
    if (downloadKey == null) {
      return 0;
    }
    DownloadTask task = downloadManager.states.get(downloadKey);
    return task != null ? task.progress : 0;
  }

  /**
   * Replaces any earlier listener, so only this manager receives the engine's callbacks.
   */
  public final void initListener() {
    downloadManager.stateListener = new DownloadEngine.StateListener() {

      @Override
      public void onProgressChanged(int progress, String key) {
        handleProgress(progress, key);
      }

      @Override
      public void onStatusChanged(String key, DownloadEngine.DownloadState state) {
        handleStateChange(key, state);
      }
    };
  }

  /**
   * Calls equals on key, so the engine must never report a null key.
   */
  public final void handleProgress(int progress, String key) {
    if (!key.equals(downloadKey)) {
      return;
    }
    notifyViews(listener -> listener.onProgress(progress));
  }

  public final void handleStateChange(String key, DownloadEngine.DownloadState state) {
    if (!key.equals(downloadKey)) {
      return;
    }
    // Ordinals 2 to 6 map to start, resume, pause, fail and finish; any other ordinal sends
    // nothing.
    switch (state.ordinal()) {
      case 2:
        notifyViews(DownloadView::onStart);
        break;
      case 3:
        notifyViews(DownloadView::onResume);
        break;
      case 4:
        notifyViews(DownloadView::onPause);
        break;
      case 5:
        notifyViews(DownloadView::onFail);
        break;
      case 6:
        notifyViews(DownloadView::onFinish);
        break;
      default:
        break;
    }
  }

  /**
   * 遍历通知监听器，单个监听器出错时记录日志并继续
   */
  public final void notifyViews(ViewAction action) {
    for (DownloadView listener : listeners) {
      // The first constructor can place a null view here.
      if (listener == null) {
        continue;
      }
      try {
        action.perform(listener);
      } catch (Exception e) {
        ErrorLogger.logError(e, new StringBuilder("DownloadPresenter: Error notifying view: "));
      }
    }
  }

  /**
   * Lets a method reference such as DownloadView::onStart be applied to each view in turn.
   */
  @FunctionalInterface
  public interface ViewAction {
    void perform(DownloadView listener);
  }

  /**
   * Adds a holder to the EventBus list of EventPayload subscribers, creating the list when it is
   * absent. The listener keeps only weak references to this manager and to the subscription, so it
   * can cancel itself after the manager is collected.
   */
  public final void registerBus() {
    AdInfoEventListener listener = new AdInfoEventListener(this);
    EventBus bus = EventBus.INSTANCE;
    // 将监听器登记到 EventPayload 的订阅列表
    CopyOnWriteArrayList list = (CopyOnWriteArrayList) bus.subscribers.get(EventPayload.class);
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
      bus.subscribers.put(EventPayload.class, list);
    }
    EventBus.ListenerHolder holder = new EventBus.ListenerHolder<>(listener);
    list.add(holder);
    // The subscription refers to the same holder that was added, so that cancelling it can find
    // the holder.
    busRegistration = bus.new EventSubscription(EventPayload.class, holder);
    listener.subscription = new WeakReference<>(busRegistration);
  }

  /**
   * Unlike startDownload, a DownloadEvent rebinds without resetting the previously bound task
   * first.
   */
  public final void onEvent(DownloadDialog event) {
    if (event instanceof DownloadEvent) {
      AdInfo info = ((DownloadEvent) event).adInfo;
      if (info != null && info.appInfo != null) {
        this.adInfo = info;
        this.downloadKey = DownloadKeys.keyOf(info);

        // 确定当前下载任务的安装类型：优先使用明确的 pendingAction，否则走 defaultAction
        AdType installType = pendingAction != null ? pendingAction : defaultAction;
        // Storing the resolved type means later installs in handleUninstall use the same type even
        // if defaultAction changes.
        pendingAction = installType;

        for (DownloadView listener : listeners) {
          if (listener instanceof ResumeListener) {
            ((ResumeListener) listener).resumeDownload();
          }
        }

        // Start-of-download monitor URLs are reported before launch, with a null map passed as the
        // second argument.
        MonitorSender.Holder.INSTANCE.trackAllWithCondition(
                info.downloadStartMonitorUrls,
                (HashMap) null,
                info.getDownloadStartMonitorHeaderListWrapper()
        );

        downloadManager.launch(info, installType);
      } else {
        TapADLogger.e("DownloadPresenter: Invalid AdInfo for download");
      }
    } else if (event instanceof DestroyEvent) {
      // 取消 EventBus 订阅
      if (busRegistration != null && !busRegistration.cancelled) {
        busRegistration.cancel();
      }
      busRegistration = null;
      // After this, callbacks reach no view, and both handlers drop every key because downloadKey
      // is null.
      listeners.clear();
      adInfo = null;
      downloadKey = null;
      contextRef = null;
      pendingAction = null;
    } else if (event instanceof UninstallEvent) {
      // The APK lookup and install are passed to TaskExecutor.execute.
      TaskExecutor.execute(
          () -> handleUninstall(event));
    } else if (event instanceof InstallEvent) {
      startDownload(((InstallEvent) event).adInfo);
    } else if (event instanceof StartEvent) {
      // Start, continue and pause events apply to the bound ad and do nothing when no ad is bound.
      if (adInfo != null) {
        downloadManager.reset(adInfo);
      }
    } else if (event instanceof ContinueEvent) {
      if (adInfo != null) {
        downloadManager.resume(adInfo);
      }
    } else if (event instanceof PauseEvent) {
      if (adInfo != null) {
        downloadManager.pause(adInfo);
      }
    }
  }

  /**
   * 统一的下载启动方法，供 onEvent 和 EventBus 监听器复用
   */
  public final void startDownload(AdInfo info) {
    // The old task is reset even when the new info is then rejected, which leaves the old ad bound
    // but reset.
    if (adInfo != null) {
      downloadManager.reset(adInfo);
    }
    if (info != null && info.appInfo != null) {
      this.adInfo = info;
      this.downloadKey = DownloadKeys.keyOf(info);

      // 确定当前下载任务的安装类型：优先使用明确的 pendingAction，否则走 defaultAction
      AdType installType = pendingAction != null ? pendingAction : defaultAction;
      pendingAction = installType;

      for (DownloadView listener : listeners) {
        if (listener instanceof ResumeListener) {
          ((ResumeListener) listener).resumeDownload();
        }
      }

      MonitorSender.Holder.INSTANCE.trackAllWithCondition(
              info.downloadStartMonitorUrls,
              (HashMap) null,
              info.getDownloadStartMonitorHeaderListWrapper()
      );

      downloadManager.launch(info, installType);
    } else {
      TapADLogger.e("DownloadPresenter: Invalid AdInfo for download");
    }
  }

  private void handleUninstall(DownloadDialog event) {
    final AdInfo uninstalledAdInfo = ((UninstallEvent) event).adInfo;
    // The value 2 is written before the Activity check, so it is stored even when no install
    // follows.
    SettingsStore.getInstance().putInt("uninstalled_ad_info", 2);

    // An APK file is looked up and installed only when the context still resolves to an Activity;
    // after a DestroyEvent there is none.
    WeakReference<Context> ref = contextRef;
    Activity activity = ActivityUtils.findActivity(ref != null ? ref.get() : null);
    if (activity == null) {
      return;
    }
    // Nothing happens when no APK file exists for this ad.
    File file = ApkFileHelper.getApkFile(activity, uninstalledAdInfo);
    if (file.exists()) {
      file.getAbsolutePath();

      // 确定安装类型
      AdType installType = pendingAction != null ? pendingAction : defaultAction;

      new ApkInstaller(activity, file, uninstalledAdInfo, installType).install();
    }
  }

  /**
   * onResume and onFinish have no-op defaults; the other callbacks must be implemented.
   */
  public interface DownloadView {

    void onStart();

    default void onResume() {
    }

    void onPause();

    void onProgress(int progress);

    default void onFinish() {
    }

    void onFail();
  }

  /**
   * prepare runs whenever setAdInfo accepts and binds an ad.
   */
  public interface ReadyListener extends DownloadView {

    void prepare();
  }

  /**
   * resumeDownload runs on each accepted start, before the engine launches the task.
   */
  public interface ResumeListener extends DownloadView {

    void resumeDownload();
  }

  public static final class DownloadEvent extends DownloadDialog {

    public final AdInfo adInfo;

    public DownloadEvent(AdInfo adInfo) {
      this.adInfo = adInfo;
    }
  }

  public static final class StartEvent extends DownloadDialog {

  }

  public static final class ContinueEvent extends DownloadDialog {

  }

  public static final class PauseEvent extends DownloadDialog {

  }

  public static final class UninstallEvent extends DownloadDialog {

    public final AdInfo adInfo;

    public UninstallEvent(AdInfo adInfo) {
      this.adInfo = adInfo;
    }
  }

  public static final class InstallEvent extends DownloadDialog {

    public final AdInfo adInfo;

    public InstallEvent(AdInfo adInfo) {
      this.adInfo = adInfo;
    }
  }

  /**
   * 监听 EventPayload，按 trackId 匹配后直接启动下载。
   */
  public static final class AdInfoEventListener implements EventBus.BusListener<EventPayload> {

    /**
     * A weak reference, so the bus subscription does not keep the manager alive.
     */
    public final WeakReference<DownloadManager> managerRef;
    public WeakReference<EventBus.Subscription> subscription;

    public AdInfoEventListener(DownloadManager presenter) {
      this.managerRef = new WeakReference<>(presenter);
    }

    @Override
    public final void onReceive(EventPayload payload) {
      DownloadManager presenter = managerRef.get();
      // Once the manager is collected, the listener cancels its own subscription and ignores the
      // payload.
      if (presenter == null) {
        WeakReference<EventBus.Subscription> ref = subscription;
        EventBus.Subscription s = ref != null ? ref.get() : null;
        if (s != null && !s.isCancelled()) {
          s.cancel();
        }
        return;
      }
      try {
        if (payload.extras == null || !payload.extras.containsKey("ad_info")) {
          return;
        }
        // A value that is not an AdInfo throws ClassCastException, which the catch below logs.
        AdInfo broadcastInfo = (AdInfo) payload.extras.get("ad_info");
        AdInfo bound = presenter.adInfo;
        if (bound == null || broadcastInfo == null) {
          return;
        }

        String bTrackId = bound.trackId;
        // Only broadcasts whose trackId equals the bound ad's trackId start a download; a bound ad
        // with a null trackId never matches.
        if (bTrackId == null || !bTrackId.equals(broadcastInfo.trackId)) {
          return;
        }
        AppInfo appInfo = broadcastInfo.appInfo;
        if (appInfo != null) {
          String packageName = appInfo.packageName;
          if (packageName != null && packageName.length() > 0) {
            String matchedPackage = broadcastInfo.appInfo.packageName;
          }
        }

        // Resets the currently bound task and rebinds to the broadcast ad.
        presenter.startDownload(broadcastInfo);
      } catch (Throwable t) {
        Objects.toString(t.getCause());
        t.getMessage();
        // Every failure is logged here and none is passed back to the bus.
        TapADLogger.e("DownloadPresenter: Failed to start download from broadcast", t);
      }
    }
  }

}
