/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: what its ad types
 * share. Answers come on the main thread after the call; a shown ad is a plain placeholder, a
 * coloured panel tagged "at_ad_body" (a tap is a click) with a "关闭" button tagged "at_ad_close".
 */
package com.anythink.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ATAdStandIn {

    /** How long a stand-in video plays, in milliseconds. */
    public static final long PLAY_MILLIS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> SCENARIOS = new ConcurrentHashMap<>();

    public static void enterScenario(String placementId, String scenarioId) {
        SCENARIOS.put(placementId, scenarioId);
    }

    /** The scenario last entered for a placement. */
    public static String getEnteredScenario(String placementId) {
        return SCENARIOS.get(placementId);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }

    public static AdError loadError(String placementId) {
        return ATSDK.loadError(placementId);
    }

    public static AdError playError(String placementId) {
        return ATSDK.playError(placementId);
    }

    public static ATAdInfo adInfo(String placementId) {
        return new ATAdInfo(placementId);
    }

    /** The placeholder of an ad: a tap on it runs onClick, its close button runs onClose. */
    public static View placeholder(Context context, String label, final Runnable onClick, final Runnable onClose) {
        FrameLayout root = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText(label);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(0xFF3949AB);
        body.setGravity(Gravity.CENTER);
        body.setTag("at_ad_body");
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("关闭");
        close.setTag("at_ad_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    /** A full-screen ad: the placeholder in a dialog over the Activity; closing it runs onClose. */
    public static Dialog showFullScreen(Activity activity, String label, Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(placeholder(activity, label, onClick, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                onClose.run();
            }
        }));
        dialog.show();
        return dialog;
    }
}
