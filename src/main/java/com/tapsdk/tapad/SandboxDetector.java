/*
 * Decides whether the app is running inside a virtualization container and caches the answer in a
 * static volatile Boolean. detectAsync runs the check on a single daemon thread at minimum
 * priority. An atomic flag keeps concurrent callers from queuing duplicate work, and any Throwable
 * is logged and stored as false. isRunningInSandbox tries four checks in order and returns at the
 * first hit: known framework classes, suspicious native libraries in the process memory map, the
 * Application class and its ancestors, and the resolved external cache path. cachedResult reads
 * null until the background check finishes.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 沙盒环境检测器
 * 用于检测当前应用是否运行在沙盒或其他虚拟环境中
 */
public final class SandboxDetector {

    /**
     * Null means not yet known; nothing in this class clears it once it is set, and detectAsync
     * returns early while it is non-null.
     */
    public static volatile Boolean cachedResult = null;
    /**
     * True while a detection task is submitted or running. The compareAndSet in detectAsync lets
     * only one caller submit, and the task resets the flag in its finally block.
     */
    public static final AtomicBoolean detecting = new AtomicBoolean(false);

    // 使用单线程执行器，避免创建过多线程
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SandboxDetector");
        // A daemon thread, so a pending check does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });

    /**
     * 异步检测沙盒环境并缓存结果
     * 只启动一次探测线程
     */
    public static void detectAsync(Context context) {
        // 如果已有缓存结果，无需再检测
        if (cachedResult != null) {
            return;
        }

        if (context == null) {
            return;
        }

        // 尝试启动检测，只允许一个线程执行
        if (!detecting.compareAndSet(false, true)) {
            // 已经有其他线程在检测
            return;
        }

        // The application context is captured instead of the caller's context, so the queued task
        // does not hold on to a short-lived component.
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            try {
                // The volatile write publishes the result to any thread that later reads
                // cachedResult.
                cachedResult = isRunningInSandbox(appContext);
            } catch (Throwable t) {
                // 捕获所有异常，防止崩溃
                TapADLogger.e("SandboxDetector: Error detecting sandbox", t);
                cachedResult = Boolean.FALSE;
            } finally {
                detecting.set(false);
            }
        });
    }

    /**
     * 检测当前应用是否运行在沙盒或虚拟环境中
     *
     * 检测策略：
     * 1. 虚拟化框架类检测（VA、VirtualApp 等）
     * 2. Native 库检测（/proc/self/maps）
     * 3. Application 类检测（可能是 Stub Application）
     * 4. ExternalCacheDir 路径检测（沙盒会重定向存储路径）
     *
     */
    public static boolean isRunningInSandbox(Context context) {
        // 1. VirtualApp 特征检测
        // 检测常见的虚拟化框架类
        String[] sandboxClasses = {"com.lody.virtual.client.core.VirtualCore",
                "com.taptap.sandbox.client.core.VirtualCore",
                "io.virtualapp.VApp",
                "com.lody.virtual.client.VClientImpl"};
        // If Class.forName succeeds for any listed name, that class can be loaded in this process,
        // and the app is reported as sandboxed.
        for (String className : sandboxClasses) {
            try {
                Class.forName(className);
                return true;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // 2. 检测是否加载了沙盒相关的 Native 库
        if (hasSandboxLibraryLoaded()) {
            return true;
        }

        if (context != null) {
            // 3. 检测 Application 类名
            // StubApp 等沙盒 Application 代理会有特征
            try {
                // The cast throws ClassCastException if the application context is not an
                // Application; the catch below then skips only the class-name checks and goes on
                // to the path check.
                Application app = (Application) context.getApplicationContext();
                if (app != null) {
                    String appClassName = app.getClass().getName();

                    // 检测 StubApp、VirtualApp、SandboxApp 等
                    if (appClassName.contains("StubApp") ||
                            appClassName.contains("VirtualApp") ||
                            appClassName.contains("SandboxApp") ||
                            appClassName.contains("ProxyApp")) {
                        return true;
                    }

                    // 检测父类层级，正常的 Application 通常是 android.app.Application
                    Class<?> superClass = app.getClass().getSuperclass();
                    // Walks up from the app's direct superclass and stops at Application or
                    // Object; the keyword match is case sensitive, so only lowercase occurrences
                    // count.
                    while (superClass != null && superClass != Application.class && superClass != Object.class) {
                        String className = superClass.getName();
                        // 如果父类包含 virtual 或 sandbox 关键字
                        if (className.contains("virtual") || className.contains("sandbox")) {
                            return true;
                        }
                        superClass = superClass.getSuperclass();
                    }
                }
            } catch (Exception ignored) {
            }

            // 4. 检测 ExternalCacheDir 路径
            // 沙盒会将存储路径重定向到虚拟存储目录
            try {
                File externalCache = context.getExternalCacheDir();
                if (externalCache != null) {
                    // A further check is made only when the absolute and canonical paths differ,
                    // meaning the path resolves elsewhere; when they agree, this check never
                    // reports a sandbox.
                    String cachePath = externalCache.getAbsolutePath();
                    // 检测路径是否包含软链接或可疑路径
                    String canonicalPath = externalCache.getCanonicalPath();

                    // 如果规范路径和绝对路径不同，可能使用了软链接
                    if (!cachePath.equals(canonicalPath)) {
                        // 进一步检查是否是沙盒特征
                        if (canonicalPath.contains("/com.taptap/") ||
                                canonicalPath.contains("/sandbox/") ||
                                canonicalPath.contains("/virtual/")) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * 检测是否有沙盒相关的 Native 库被加载
     * 通过读取 /proc/self/maps 检测
     */
    public static boolean hasSandboxLibraryLoaded() {
        BufferedReader reader = null;
        try {
            // /proc/self/maps lists the files mapped into this process, one per line, including
            // loaded native libraries.
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            String[] suspiciousLibs = {"libva-native", "libsandbox", "libtapsandbox", "libvcore"};

            while ((line = reader.readLine()) != null) {
                // Lines are lowercased so library names match regardless of case; the first match
                // returns true, and finally still closes the reader.
                String lowerLine = line.toLowerCase();
                for (String lib : suspiciousLibs) {
                    if (lowerLine.contains(lib)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached after a full scan with no match, or after any exception, and both cases are
        // reported as no library found.
        return false;
    }
}
