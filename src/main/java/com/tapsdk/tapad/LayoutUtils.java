/*
 * Attaches clipping helpers to views: a frame clipper refreshed by a layout listener, and a
 * rounded-corner clipper whose radius is given in dp.
 */
package com.tapsdk.tapad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutUtils {
    public static void installLayoutListener(final FrameLayout layout) {
        final FrameClipper layoutHelper = new FrameClipper();
        layoutHelper.attach(layout);

        layout.addOnLayoutChangeListener(new ClipLayoutListener(layoutHelper));
    }

    public static void setCornerRadius(View view, final float radiusDp) {
        float radiusPx = TimeUtils.dpToPx(radiusDp);

        RoundRectClipper layoutHelper = new RoundRectClipper(radiusPx, true);
        layoutHelper.attach(view);

        if (view instanceof ViewGroup) {
            view.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
                // The clip is reapplied only when width or height changes, so a view moved to a
                // new spot at the same 100x50 size keeps its clip; views that are not ViewGroups
                // get no listener.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    ((ViewClipper) layoutHelper).applyClip(v);
                }
            });
        }
    }
}
