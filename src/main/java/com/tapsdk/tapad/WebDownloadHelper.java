/*
 * Wraps the download engine for plain URL downloads. startWebDownload builds a TaskConfig,
 * optionally registers an event-bus listener for its task id, then posts the start to the
 * JobDispatcher handler. removeDownloadTask posts removal the same way. isDownloaded reads engine
 * state directly on the calling thread, checking running tasks before stored records, so a query
 * made right after a posted start or removal may not yet see it.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.io.File;

/**
 * WebDownloadHelper —— URL 文件下载工具类
 */
public final class WebDownloadHelper {
    /**
     * 移除下载任务
     *
     * @param context 应用 Context
     * @param url     任务标识
     */
    public static void removeDownloadTask(Context context, String url) {
        // A null url or context makes this a silent no-op.
        if (url != null && context != null) {
            // 任务调度器
            JobDispatcher jobDispatcher = JobDispatcher.getInstance();
            // 下载管理器
            jobDispatcher.handler.post(() -> DownloadEngine.getInstance(context).remove(url));
        }
    }

    /**
     * 查询任务状态
     *
     * @param context 应用 Context
     * @param url     任务标识
     * @return 任务状态为 2 时返回 true
     */
    public static boolean isDownloaded(Context context, String url) {
        if (url == null || context == null) {
            return false;
        }
        DownloadEngine engine = DownloadEngine.getInstance(context);
        // 优先查询进行中的任务，其次查询任务记录
        RunningTask runningTask = (RunningTask) engine.runningTasks.get(url);
        // A running task decides the answer even when a record exists, so a running task in any
        // other state returns false without consulting taskRecords.
        if (runningTask != null) {
            return runningTask.state == 2;
        }
        TaskRecord taskRecord = (TaskRecord) engine.taskRecords.get(url);
        return taskRecord != null && taskRecord.getState() == 2;
    }

    /**
     * 启动 WEB 普通文件下载 URL → 本地文件
     *
     * @param context            应用 Context
     * @param downloadFileEntity 文件参数实体
     * @param fileEntity         目标文件参数
     * @param eventListener      回调
     */
    public static String startWebDownload(Context context, DownloadFileName downloadFileEntity, DownloadTarget fileEntity, DownloadListener eventListener) {
        // taskId：URL HashCode
        String taskId = "web_download_" + downloadFileEntity.url.hashCode();
        // 任务配置
        TaskConfig.Builder builder = new TaskConfig.Builder().addUrl(downloadFileEntity.url);
        builder.fileName = downloadFileEntity.fileName;
        builder.savePath = fileEntity.path;
        builder.verifyFile = true;
        builder.multiThread = true;
        // If this throws, it does so before any listener is registered or job is posted.
        if (builder.urls.isEmpty()) {
            throw new IllegalArgumentException("At least one URL is required");
        }
        TaskConfig config = new TaskConfig(builder);
        // 事件监听
        if (eventListener != null) {
            // The listener is registered before the start is posted, so it is in place before the
            // engine can emit events for this task id.
            DownloadEventBus.getInstance().register(taskId, new DownloadEventBus.Listener() {
                @Override
                public void onEvent(DownloadEvent event) {
                    // Only indexes 0, 1, 5, 7 and 8 reach the listener and other states are
                    // ignored; each callback is re-posted through TaskExecutor rather than run on
                    // the event thread.
                    switch (DownloadStateChecker.indexOf(event.state)) {
                        case 0:
                            // 开始下载
                            TaskExecutor.post(() -> eventListener.onStart());
                            break;
                        case 1:
                            // Copied to a final local so the posted lambda keeps the progress
                            // value from this event.
                            final int progress = event.progress;
                            // 更新进度
                            TaskExecutor.post(() -> eventListener.onProgress(progress));
                            break;

                        case 5:
                            // 下载完成
                            File targetFile = event.file;
                            TaskExecutor.post(() -> eventListener.onComplete(targetFile));
                            break;
                        case 7:
                            //下载失败
                            Exception failedException = new Exception(event.message);
                            TaskExecutor.post(() -> eventListener.onFailed());
                            break;
                        case 8:
                            TaskExecutor.post(() -> eventListener.onCancelled());
                            break;
                    }

                }
            });
        }
        // 目标文件
        File targetFile = new File(fileEntity.path);
        // 任务调度器
        JobDispatcher jobDispatcher = JobDispatcher.getInstance();
        // 下载管理器
        jobDispatcher.handler.post(() -> DownloadEngine.getInstance(context).start(taskId, config, targetFile));
        // The id is "web_download_" plus the URL's hashCode, so one URL always maps to the same id
        // and event registration, and a null url throws NullPointerException before anything is
        // queued.
        return taskId;
    }
}
