/*
 * Downloads one URL into a .tmp file with parallel ranged requests, then moves the result to the
 * target name. run() drives a fixed sequence: checkServer probes the size and range support and
 * may build a single-block plan, loadBreakpoint restores or creates the per-block plan from a JSON
 * .bp file, prepareFile opens and sizes the .tmp, downloadBlocks runs one BlockDownloadTask per
 * unfinished block, and finishDownload renames or copies the file. The block tasks share the
 * RandomAccessFile, the paused and cancelled flags, and syncLock. setTargetDirectory must be
 * called before run, because the file fields it sets are used without null checks.
 */
package com.tapsdk.tapad;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多线程分块下载任务
 *
 * 核心流程：
 * 1. GET 探测 → Content-Length + Range 支持
 * 2. 分块创建 → 全记录式断点
 * 3. 线程池分发 → 每个 BlockDownloadTask 下载一个 Block
 * 4. 原子计数更新
 * 5. 校验 → 下载完成后校验各块已下载字节数/expectedBytes
 */
public final class MultiThreadDownloadTask implements Runnable {

    private static final String TAG = "MultiThreadDownloadTask";

    // ==================== 核心字段 ====================

    public final String taskId;
    public final TaskConfig config;
    /**
     * Lifecycle value that statusProvider reads: 1 before run, 2 once run starts, 3 when stopped
     * by pause, 4 after finishDownload succeeds, 5 on every failure path and 6 when cancelled.
     */
    public volatile int state = 1;
    /**
     * Shared with every BlockDownloadTask. run checks cancelled before paused after the blocks
     * return, so a task with both flags set ends in state 6.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Sum of bytes across all blocks. loadBreakpoint seeds it from the restored block counts, and
     * statusProvider exposes it.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0);
    /**
     * Stays -1 until checkServer reads a size. It can remain non-positive if neither the response
     * nor config.expectedSize supplies one.
     */
    public volatile long contentLength = -1;
    /**
     * Snapshots taken when blocks are submitted. startDownloadedBytes holds the bytes already
     * restored from the breakpoint at that moment.
     */
    public long startTime = 0;
    public long startDownloadedBytes = 0;
    public volatile long lastUpdateTime = 0;

    // ==================== 文件路径 ====================

    public File targetFile;
    /**
     * Set by setTargetDirectory next to the target file, with the .tmp and .bp suffixes.
     */
    public File tempFile;
    public File breakpointFile;

    // ==================== 分块系统 ====================

    public BreakpointInfo breakpointInfo;
    /**
     * Created on each run by downloadBlocks, then shut down and nulled in run's finally.
     */
    public ExecutorService executor;
    /**
     * Opened by prepareFile and handed to every block task, so all blocks write through one
     * handle. closeFile runs twice on success, and the null reset turns the second call into a
     * no-op.
     */
    public RandomAccessFile randomAccessFile;
    /**
     * Holds one Future<Boolean> per submitted block, in submission order.
     */
    public ArrayList blockFutures;
    public volatile String resolvedUrl;  // 重定向后的最终 URL

    // ==================== 统计 ====================

    public final AtomicInteger skippedBlocks = new AtomicInteger(0);
    /**
     * Its count goes into the failure message that run builds when the blocks did not all finish.
     */
    public final AtomicInteger failedBlocks = new AtomicInteger(0);

    // ==================== 同步锁 ====================

    public final Object syncLock = new Object();

    // ==================== 速度计算 ====================

    public long bytesAtLastSample = 0;
    public long lastSampleTime = 0;

    // ==================== 错误信息 ====================

    public volatile int errorCode = 0;
    /**
     * Set together with errorCode by the step that failed. run falls back to code 1099 and a
     * step-specific message while these are still 0 or null.
     */
    public volatile String errorMessage = null;

    /**
     * Declared as DownloadListener, but every call casts it to CallbackListener, so the object
     * assigned here must implement that type.
     */
    public TaskStatusProvider.DownloadListener listener;
    public final TaskStatusProvider statusProvider;

    // ======================== 构造函数 ========================

    public MultiThreadDownloadTask(String taskId, TaskConfig config) {
        this.taskId = taskId;
        this.config = config;
        // Anonymous view over the live fields. It reads state, byte count and length on each call
        // rather than keeping copies.
        this.statusProvider = new TaskStatusProvider(config) {
            @Override
            public long getDownloadedBytes() { return downloadedBytes.get(); }
            @Override
            public int getState() { return state; }
            @Override
            public long getContentLength() { return contentLength; }
        };
    }

    // ======================== 核心下载 ========================

    @Override
    public void run() {
        // A task cancelled before it starts keeps its initial state and calls no listener.
        if (cancelled.get()) return;
        state = 2;
        try {
            // 1. 检测服务器
            if (!checkServer()) {
                state = 5;
                int code = errorCode != 0 ? errorCode : 1099;
                String msg = errorMessage != null ? errorMessage : "Server check failed";
                if (listener != null) ((CallbackListener) listener).onFailed(code, msg);
                return;
            }

            // 2. 加载或创建断点
            if (!loadBreakpoint()) {
                state = 5;
                int code = errorCode != 0 ? errorCode : 1099;
                String msg = errorMessage != null ? errorMessage : "Breakpoint load failed";
                if (listener != null) ((CallbackListener) listener).onFailed(code, msg);
                return;
            }

            // 3. 准备文件
            if (!prepareFile()) {
                state = 5;
                int code = errorCode != 0 ? errorCode : 1099;
                String msg = errorMessage != null ? errorMessage : "File preparation failed";
                if (listener != null) ((CallbackListener) listener).onFailed(code, msg);
                return;
            }

            // onStart fires only after probing, plan loading and file preparation have all
            // succeeded.
            if (listener != null) {
                ((CallbackListener) listener).onStart();
            }

            // 4. 使用线程池下载所有未完成的块
            boolean blocksDone = downloadBlocks();

            // Block tasks that stop on a flag make downloadBlocks return false. These flag checks
            // therefore come before blocksDone, so a pause or cancel is not reported as a failure.
            if (cancelled.get()) {
                state = 6;
                return;
            }

            if (paused.get()) {
                state = 3;
                return;
            }

            // 5. 完成：重命名临时文件
            if (blocksDone) {
                finishDownload();
            } else {
                state = 5;
                int code = errorCode != 0 ? errorCode : 1099;
                String msg = errorMessage != null ? errorMessage
                        : "Download failed, " + failedBlocks.get() + " blocks failed";
                if (listener != null) ((CallbackListener) listener).onFailed(code, msg);
            }

        } catch (Exception e) {
            // Runtime exceptions from any step land here and are reported as failures with code
            // 1099.
            Log.e(TAG, "Download error: " + e.getMessage(), e);
            state = 5;
            if (listener != null) ((CallbackListener) listener).onFailed(1099, e.getMessage());
        } finally {
            // Runs on every exit, including the early failure returns, so the file handle is
            // always closed and the pool always shut down.
            closeFile();
            shutdownExecutor();
        }
    }

    // ======================== 服务器检测 ========================

    /**
     * 通过 GET + Range: bytes=0-0 探测服务器：
     * <ul>
     *   <li>获取 Content-Length</li>
     *   <li>验证 Range 支持（返回 206）</li>
     *   <li>处理重定向</li>
     *   <li>不支持 Range 或文件过小时转单线程</li>
     * </ul>
     */
    public final boolean checkServer() {
        HttpURLConnection conn = null;
        try {
            String rawUrl = config.getUrl();
            java.net.URL url = new java.net.URL(rawUrl);
            int redirectCount = 0;

            // Redirects are followed by hand, with a fresh connection on each pass. The Range
            // header and custom headers are resent to every hop, and the final URL can be
            // recorded.
            while (true) {
                conn = null;
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setReadTimeout(config.readTimeout);
                // Asking only for the first byte lets a range-capable server answer 206 with
                // Content-Range without sending the body. Identity encoding keeps the reported
                // sizes in raw bytes.
                conn.setRequestProperty("Range", "bytes=0-0");
                conn.setRequestProperty("Accept-Encoding", "identity");

                // addRequestProperty keeps every value of a multi-valued header instead of
                // replacing earlier ones.
                if (config.headers != null) {
                    for (Map.Entry<String, List<String>> entry : config.headers.entrySet()) {
                        for (String value : entry.getValue()) {
                            conn.addRequestProperty(entry.getKey(), value);
                        }
                    }
                }

                conn.connect();

                int code = conn.getResponseCode();

                // 处理重定向
                if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                    try { conn.getInputStream().close(); } catch (Exception ignored) {}
                    redirectCount++;
                    // Up to 10 redirects are followed; the 11th fails with code 1007.
                    if (redirectCount > 10) {
                        errorCode = 1007;
                        errorMessage = "Too many redirects";
                        return false;
                    }
                    String location = conn.getHeaderField("Location");
                    if (location == null || location.isEmpty()) {
                        errorCode = 1007;
                        errorMessage = "Redirect without Location header";
                        return false;
                    }
                    url = new java.net.URL(url, location);
                    continue;
                }

                // 记录最终 URL（重定向后的地址，无重定向时为原始 URL）
                resolvedUrl = url.toString();

                // 检查是否支持 Range（206 = Partial Content）
                // 注意：206 响应的 Content-Length header 只是分片的大小（1 字节），
                // 必须从 Content-Range header 解析真实文件总大小
                boolean rangeSupported = false;
                if (code == 206) {
                    rangeSupported = true;
                    String contentRange = conn.getHeaderField("Content-Range");
                    if (contentRange != null) {
                        // For "bytes 0-0/1048576", the text after the last slash gives 1048576. A
                        // "*" or any other non-number only logs a warning and leaves contentLength
                        // unchanged.
                        int slashIdx = contentRange.lastIndexOf('/');
                        if (slashIdx > 0) {
                            try {
                                contentLength = Long.parseLong(contentRange.substring(slashIdx + 1));
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "Failed to parse Content-Range: " + contentRange);
                            }
                        }
                    }
                } else if (code == 200) {
                    // A 200 means the server ignored Range. getContentLength returns -1 when the
                    // header is absent or the value does not fit in an int.
                    contentLength = conn.getContentLength();
                    rangeSupported = false;
                } else {
                    errorCode = 1007;
                    errorMessage = "HTTP " + code;
                    return false;
                }

                // 如果 contentLength 无效，使用配置的预期大小
                if (contentLength <= 0 && config.expectedSize > 0) {
                    contentLength = config.expectedSize;
                }

                long dlURLLen = resolvedUrl != null ? resolvedUrl.length() : 0;
                if (dlURLLen > 80) {
                    resolvedUrl.substring(0, 80);
                }

                // 决定是否使用多线程
                boolean useMulti = rangeSupported
                        && contentLength >= config.multiThreadThreshold;

                // Because breakpointInfo is set here, loadBreakpoint returns at once, so it
                // neither reads nor rewrites the .bp file for this plan.
                if (!useMulti) {
                    // 单线程模式：也用分块表示（1 个块）
                    breakpointInfo = new BreakpointInfo(contentLength, config.getUrl());
                    breakpointInfo.initBlocks(contentLength,
                           1,  // 单线程
                           0);
                }

                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "Check server error: " + e.getMessage());
            errorCode = 1001;
            errorMessage = e.getMessage();
            return false;
        } finally {
            // Closes the last connection's stream. On an error status getInputStream throws, and
            // that exception is ignored.
            if (conn != null) {
                try { conn.getInputStream().close(); } catch (Exception ignored) {}
            }
        }
    }

    // ======================== 断点管理 ========================

    /**
     * 加载断点文件，如无则创建新 BreakpointInfo。
     */
    public final boolean loadBreakpoint() {
        // Non-null only when checkServer has already built the single-block plan.
        if (breakpointInfo != null) {
            return true;
        }

        // 尝试从断点文件恢复
        if (breakpointFile.exists() && config.breakpointEnabled) {
            BreakpointInfo loaded = null;
            if (breakpointFile.exists()) {
                try {
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new FileReader(breakpointFile));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    loaded = BreakpointInfo.fromJson(new JSONObject(builder.toString()));
                } catch (JSONException | IOException e) {
                    Log.e("BreakpointInfo", "Failed to load breakpoint: " + e.getMessage());
                }
            }
            breakpointInfo = loaded;
            // A restored plan is kept only if isValid passes and its totalLength equals the size
            // just probed. A size mismatch forces a fresh start.
            if (loaded != null && loaded.isValid()) {
                // 验证 contentLength 一致
                if (loaded.totalLength == contentLength) {
                    // 从块信息恢复已下载字节数
                    long totalDownloaded = 0;
                    if (loaded.blocks != null && !loaded.blocks.isEmpty()) {
                        // Example: blocks holding 300 and 700 bytes restore downloadedBytes to
                        // 1000, so progress resumes where the blocks stopped.
                        for (BlockInfo block : loaded.blocks) {
                            totalDownloaded += block.downloadedBytes.get();
                        }
                    }
                    downloadedBytes.set(totalDownloaded);
                    return true;
                }
            }
            // 校验失败，清空断点文件与旧 .tmp，从头下载
            if (breakpointFile != null && breakpointFile.exists()) {
                breakpointFile.delete();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

        // 创建新断点
        String rawUrl = config.getUrl();
        breakpointInfo = new BreakpointInfo(contentLength, rawUrl);
        breakpointInfo.fileName = targetFile.getName();
        // The new plan is saved right away, so a stop before any progress still leaves a .bp that
        // matches the blocks.
        breakpointInfo.initBlocks(contentLength, config.threadCount, config.multiThreadThreshold);
        saveBreakpoint();
        return true;
    }

    public final void saveBreakpoint() {
        if (breakpointInfo == null || breakpointFile == null) return;
        // Stamped on every save.
        breakpointInfo.updateTime = System.currentTimeMillis();
        try {
            JSONObject json = breakpointInfo.toJson();
            // FileWriter truncates the file, so each save replaces the whole JSON. A failed write
            // is only logged and the download carries on.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(breakpointFile))) {
                writer.write(json.toString(2));
            }
        } catch (JSONException | IOException e) {
            Log.e("BreakpointInfo", "Failed to save breakpoint: " + e.getMessage());
        }
    }

    // ======================== 线程池多块下载 ========================

    /**
     * 核心：创建线程池，为每个未完成块提交 BlockDownloadTask。
     */
    public final boolean downloadBlocks() {
        int blockCount = breakpointInfo.blocks != null
                ? breakpointInfo.blocks.size() : 0;

        // 创建线程池（固定大小，与块数一致）
        executor = Executors.newFixedThreadPool(blockCount, new ThreadFactory() {
            public final AtomicInteger threadIdx = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                // Thread names look like "BlockDL-<taskId>-1", "BlockDL-<taskId>-2", and so on.
                Thread t = new Thread(r, "BlockDL-" + taskId + "-" + threadIdx.getAndIncrement());
                t.setPriority(Thread.NORM_PRIORITY - 1); // 略低优先级
                return t;
            }
        });

        blockFutures = new ArrayList<>();
        startTime = System.currentTimeMillis();
        startDownloadedBytes = downloadedBytes.get();

        // 提交所有未完成块的下载任务
        String effectiveUrl = resolvedUrl != null ? resolvedUrl : config.getUrl();
        for (int i = 0; i < blockCount; i++) {
            BlockInfo block = breakpointInfo.blocks != null
                    && i >= 0 && i < breakpointInfo.blocks.size()
                    ? breakpointInfo.blocks.get(i) : null;

            // 检查块是否已完成
            if (block.downloadedBytes.get() >= block.expectedBytes) {
                skippedBlocks.incrementAndGet();
                continue;
            }

            // Every task gets the same file handle, flags and lock. BlockProgressListener feeds
            // its progress back into this object.
            BlockDownloadTask blockTask = new BlockDownloadTask(
                i, block, effectiveUrl,
                randomAccessFile, config, new BlockProgressListener(this),
                paused, cancelled, syncLock
            );

            Future<Boolean> future = executor.submit(blockTask);
            blockFutures.add(future);
        }

        // 等待所有块下载完成
        boolean allSuccess = true;
        // Waits on every future in submission order, so no task is still writing when run later
        // closes the file.
        for (Future<?> f : (ArrayList<Future<?>>) blockFutures) {
            try {
                Boolean result = (Boolean) f.get();
                if (result == null || !result.booleanValue()) {
                    // A false result or an exception while paused or cancelled is an expected
                    // stop, not a failure, and leaves allSuccess unchanged.
                    if (!paused.get() && !cancelled.get()) {
                        allSuccess = false;
                    }
                }
            } catch (Exception e) {
                if (!paused.get() && !cancelled.get()) {
                    allSuccess = false;
                }
            }
        }

        // A pause or cancel also returns false; run tells these apart from failure by checking the
        // flags.
        if (!allSuccess || paused.get() || cancelled.get()) {
            return false;
        }

        // 校验：所有块的已下载字节数 >= expectedBytes
        if (breakpointInfo.blocks != null && !breakpointInfo.blocks.isEmpty()) {
            for (BlockInfo block : breakpointInfo.blocks) {
                if (block.downloadedBytes.get() < block.expectedBytes) {
                    return false;
                }
            }
            return true;
        }

        // An empty block list counts as not done.
        return false;
    }

    // ======================== 下载完成 ========================

    /**
     * 下载完成：重命名临时文件，清理断点，触发回调。
     */
    public final void finishDownload() {
        // 先关闭 RandomAccessFile
        closeFile();

        // 尝试重命名
        boolean renamed = tempFile.renameTo(targetFile);
        // When renameTo fails, the .tmp is copied instead and deleted only after a successful
        // copy. If the copy fails, both the .tmp and the .bp are kept.
        if (renamed) {
            targetFile.getAbsolutePath();
        } else {
            // 重命名失败时改为拷贝
            boolean copied = FileUtils.copyFile(tempFile, targetFile);
            if (copied) {
                tempFile.delete();
            } else {
                state = 5;
                if (listener != null) {
                    ((CallbackListener) listener).onFailed(1006, "Failed to save file");
                }
                return;
            }
        }

        // 删除断点文件
        if (breakpointFile != null && breakpointFile.exists()) {
            // The .bp is removed only once the target file is in place, so an interrupted save can
            // still resume.
            breakpointFile.delete();
        }

        // Set before onCompleted, so the listener sees the finished state through statusProvider.
        state = 4;

        if (listener != null) {
            ((CallbackListener) listener).onCompleted(statusProvider, targetFile);
        }
    }

    // ======================== 控制方法 ========================

    public final void setTargetDirectory(File dir) {
        // Without a configured name, the name is derived from the URL.
        String fileName = config.fileName;
        if (fileName == null || fileName.isEmpty()) {
            fileName = FileUtils.getFileName(config.getUrl());
        }
        // All three files live in dir. For example, "game.apk" gives game.apk, game.apk.tmp and
        // game.apk.bp.
        this.targetFile = new File(dir, fileName);
        this.tempFile = new File(dir, fileName + ".tmp");
        this.breakpointFile = new File(dir, fileName + ".bp");
    }

    // ======================== 文件管理 ========================

    public final void closeFile() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (Exception ignored) {}
            randomAccessFile = null;
        }
    }

    public final boolean prepareFile() {
        try {
            // Creates missing parent directories so the RandomAccessFile can open the .tmp.
            File parent = tempFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            // 创建 RandomAccessFile（写模式）
            randomAccessFile = new RandomAccessFile(tempFile, "rw");

            // 预设文件大小
            if (!tempFile.exists() || tempFile.length() < contentLength) {
                // Grows the file to its full size up front, so each block can write at its own
                // offset. An existing larger .tmp is not truncated.
                randomAccessFile.setLength(contentLength);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Prepare file error: " + e.getMessage());
            errorCode = 1006;
            errorMessage = e.getMessage();
            return false;
        }
    }

    public final void shutdownExecutor() {
        // shutdown lets running tasks finish for up to 3 seconds before shutdownNow interrupts
        // them. An interrupt during the wait also forces shutdownNow.
        if (executor != null) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(3, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            }
            // Nulled so a later run builds a fresh pool in downloadBlocks.
            executor = null;
        }
    }

}
