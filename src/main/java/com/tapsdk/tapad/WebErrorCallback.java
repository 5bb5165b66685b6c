/*
 * Adapts ADWebView.Listener so that only a page error has an effect: it shows the error view for
 * the stored activity and URL, then dismisses the dialog.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;

import java.util.Collections;

/**
 * WebView 错误回调处理。
 *
 * <p>由 {@link ADWebView.Listener} 的错误回调触发，展示错误页面并关闭 Web 弹窗；
 * 展示失败时上报错误。</p>
 */
public final class WebErrorCallback implements ADWebView.Listener {
    public final Activity activity;
    public final String url;
    public final WebDialogFragment dialog;

    public WebErrorCallback(Activity activity, String url, WebDialogFragment dialog) {
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public final void onPageStarted() {
    }

    @Override
    public final void onPageFinished(String value) {
    }

    @Override
    public final void onReceivedTitle(String value) {
    }

    @Override
    public final void onError(String value) {
        // If showing the error view throws, dismissal is skipped and the Throwable is reported
        // with an empty extra map rather than thrown into the WebView callback.
        try {
            OpenPageHelper.showErrorView(activity, url);
            dialog.dismissAllowingStateLoss();
        } catch (Throwable e) {
            ErrorReporter.report(
                    ErrorEvent.FAIL_TO_SHOW_ERROR_VIEW,
                    e,
                    Collections.emptyMap()
            );
        }
    }
}
