/*
 * Reacts to landing-page web view events for an ad: a finished page whose URL is the deeplink
 * opens that deeplink and closes the dialog, and a launched scheme starting with weixin reports
 * the deeplink-open monitors and an observability event.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.internal.ui.views.web.LandingPageDialog;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * description : 落地页拦截发送监测链接
 */
public final class WebLinkHandler implements ADWebView.PageListener {
    public final InteractionInfo interactionInfo;
    public final Activity activity;
    public final LandingPageDialog dialog;
    public final AdInfo adInfo;

    public WebLinkHandler(InteractionInfo interactionInfo,
                   Activity activity, LandingPageDialog dialog, AdInfo adInfo) {
        this.interactionInfo = interactionInfo;
        this.activity = activity;
        this.dialog = dialog;
        this.adInfo = adInfo;
    }

    /**
     * 页面开始
     */
    @Override
    public void onPageStarted() {
    }

    /**
     * 页面加载
     */
    @Override
    public void onPageLoaded(String url) {
    }

    /**
     * 页面结束
     */
    @Override
    public void onPageFinished(String url) {
        // Only type 2 with an exact URL match acts; any other type or URL leaves the page open.
        if (interactionInfo.interactionType == 2 && TextUtils.equals(interactionInfo.deeplinkUrl, url)) {
            OpenPageHelper.openDeeplink(activity, interactionInfo.deeplinkUrl);
            dialog.dismissAllowingStateLoss(); // 关闭落地页
        }
    }

    /**
     * 拉起 deeplink 后的回调（微信小程序）
     */
    @Override
    public void onDeeplinkOpened(String schemeUrl) {
        if (TextUtils.isEmpty(schemeUrl) || !schemeUrl.startsWith("weixin")) {
            return;
        }

        // Nothing is reported when the ad has no deeplink-open monitor URLs.
        if (adInfo != null && adInfo.openDeeplinkMonitorUrls != null && adInfo.openDeeplinkMonitorUrls.size() > 0) {

            String trackBackData = null;
            String requestId = null;

            HashMap<String, String> eventParams = new HashMap<>();
            // Monitors receive open_mode set to the string "2".
            eventParams.put("open_mode", String.valueOf(2));
            MonitorSender.trackAllWithCondition(adInfo.openDeeplinkMonitorUrls, eventParams, adInfo.getOpenDeepLinkMonitorHeaderListWrapper());

            // The local trackBackData holds the track-back request id and requestId holds
            // adInfo.trackId; either stays null when absent.
            if (adInfo != null && adInfo.trackBackData != null) {
                trackBackData = adInfo.trackBackData.requestId;
            }

            if (adInfo != null) {
                requestId = adInfo.trackId;
            }

            ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
            // The event is built and sent only when observability is enabled, and any exception is
            // logged instead of propagated.
            if (observabilityManager.enabled) {
                try {
                    observabilityManager.trackEvent("ab4dbc55",
                            new TrackEventBuilder().setRequestId(trackBackData).setTrackId(requestId).put(null, "launch_duration")
                                    .put("SCHEME_URL", "open_mini_program_mode").putAll((Map) null).build());
                } catch (Exception e) {
                    TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_success", e);
                }
            }
        }
    }
}
