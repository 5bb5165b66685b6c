/*
 * Builds HashMap parameter maps that describe an ad's view, button, download and app state for
 * event tracking. buildTrackingParams is the combined entry point: it merges buildViewParams for
 * the tapped TextView, adds the button text and AdButton state, merges buildDownloadParams, then
 * adds package, installed and cached-APK values from the AdInfo. buildViewAppParams is a smaller
 * mix of view geometry and the installed flag, and buildInteractionParams stands alone. Each
 * builder returns a new map and skips null inputs. The view, button-state and download parts catch
 * exceptions, so a failed lookup drops keys instead of aborting the whole map.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;

public final class AdEventParams {
    /**
     * 构建 TextView 点击事件参数
     *
     * @param textView     TextView
     * @param button       AdButton（按钮状态）- 无按钮场景传 null
     * @param downloadMgr  下载管理器 - 无下载场景传 null
     * @param adInfo       广告数据（包名、已安装状态等）
     * @param context      Context（检测已安装状态）
     * @return 准备好的事件参数映射
     */
    public static HashMap buildTrackingParams(
            TextView textView,
            AdButton button,
            DownloadManager downloadMgr,
            AdInfo adInfo,
            Context context
    ) {
        // The keys written by the sections below are all distinct, so the order of the sections
        // does not change the result.
        HashMap params = new HashMap();

        // 1. 视图参数（坐标、尺寸）
        if (textView != null) {
            params.putAll(buildViewParams(textView));

            // 按钮文案
            CharSequence text = textView.getText();
            String s = text != null ? text.toString() : "";
            // A null or empty text leaves button_text out rather than storing an empty string.
            if (!s.isEmpty()) {
                params.put("button_text", s);
            }
        }

        // 2. 按钮状态（AdButton）
        if (button != null) {
            try {
                AdButton.State i = button.state;
                if (i != null) {
                    // Stored as the lower-cased enum constant name; any exception while reading
                    // the state only omits button_state.
                    params.put("button_state", i.name().toLowerCase());
                }
            } catch (Exception ignored) {
            }
        }

        // 3. 下载状态（DownloadManager）
        if (downloadMgr != null) {
            params.putAll(buildDownloadParams(downloadMgr));
        }

        // 4. 广告信息
        if (adInfo != null) {
            // The package, installed and cached-APK keys are written only when appInfo exists, so
            // a null appInfo leaves all three out; context is passed as given to both helpers.
            if (adInfo.appInfo != null) {
                params.put("app_package", adInfo.appInfo.packageName); // 包名
                // 5. 应用安装状态（检测）
                boolean appInstalled = AppInstallHelper.isInstalled(context, adInfo.appInfo.packageName);
                params.put("app_installed", appInstalled);
                // 6. APK 缓存状态
                boolean hasCachedApk = ApkCacheHelper.hasCachedApk(context, adInfo);
                params.put("has_cached_apk", hasCachedApk);
            }
        }

        return params;
    }

    /**
     * 构建广告交互类型参数 (Interaction Type)
     */
    public static HashMap buildInteractionParams(AdInfo adInfo) {
        HashMap params = new HashMap();
        if (adInfo == null) {
            return params;
        }

        // 优先从按钮交互信息获取，其次从视图交互信息获取
        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        if (interactionInfo == null) {
            interactionInfo = adInfo.viewInteractionInfo;
        }

        // A type of 0 or below adds no key, and a positive type outside 1–4, e.g. 7, is reported
        // as "unknown".
        if (interactionInfo != null && interactionInfo.interactionType > 0) {
            String typeName;
            switch (interactionInfo.interactionType) {
                case 1: typeName = "download"; break;
                case 2: typeName = "deeplink"; break;
                case 3: typeName = "h5"; break;
                case 4: typeName = "miniprogram"; break;
                default: typeName = "unknown"; break;
            }
            params.put("interaction_type", typeName);
        }

        return params;
    }

    /**
     * 构建 View 基础参数（坐标、尺寸）
     *
     * @param view 目标 View
     * @return click_x, click_y, view_width_px, view_height_px, screen_width, screen_height
     */
    public static HashMap buildViewParams(View view) {
        HashMap params = new HashMap();
        // A null view throws inside the try and yields an empty map; an exception after some puts
        // keeps the keys already written.
        try {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            int w = view.getWidth();
            int h = view.getHeight();
            // The click point is the view's centre on screen, not the touch position: a 200×80
            // view at (100, 500) gives click_x 200 and click_y 540.
            int cx = loc[0] + w / 2;
            int cy = loc[1] + h / 2;
            params.put("click_x", cx);
            params.put("click_y", cy);
            params.put("view_width_px", w);
            params.put("view_height_px", h);
            Context context = view.getContext();
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                params.put("screen_width", dm.widthPixels);
                params.put("screen_height", dm.heightPixels);
            }
        } catch (Exception ignored) {
        }
        return params;
    }

    /**
     * 构建视图 + 应用信息参数
     *
     * @param view    目标 View
     * @param adInfo  广告数据
     * @param context Context
     * @return 视图参数及 app_installed
     */
    public static HashMap buildViewAppParams(View view, AdInfo adInfo, Context context) {
        HashMap params = new HashMap();

        if (view != null) {
            params.putAll(buildViewParams(view));
        }
        if (adInfo != null) {
            AppInfo appInfo = adInfo.appInfo;
            if (appInfo != null) {
                // Unlike buildTrackingParams, only app_installed is added here, with no package or
                // cached-APK keys.
                boolean appInstalled = AppInstallHelper.isInstalled(context, appInfo.packageName);
                params.put("app_installed", appInstalled);
            }
        }

        return params;
    }


    /**
     * 构建下载状态参数
     *
     * @param downloadMgr 下载管理器
     * @return download_state, is_downloading
     */
    public static HashMap buildDownloadParams(DownloadManager downloadMgr) {
        HashMap params = new HashMap();
        if (downloadMgr != null) {
            try {
                int status = downloadMgr.getStatus();
                // download_state is the lower-cased name DownloadStateNames gives for the raw
                // status; status 2 also sets is_downloading to true, and any other status leaves
                // that key out rather than setting it to false.
                params.put("download_state", DownloadStateNames.nameOf(status).toLowerCase());

                // 便利字段
                if (status == 2) {
                    params.put("is_downloading", true);
                }
            } catch (Exception ignored) {
            }
        }
        return params;
    }
}
