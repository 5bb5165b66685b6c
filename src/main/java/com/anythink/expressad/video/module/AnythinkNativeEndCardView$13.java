/*
 * Blurs a bitmap on whatever thread runs this task, then posts to the root container a task that
 * applies the blurred bitmap and shows the blur layout.
 */
package com.anythink.expressad.video.module;

import android.graphics.Bitmap;
import android.view.View;

final class AnythinkNativeEndCardView$13 implements Runnable {
    final Bitmap bitmap;
    final AnythinkNativeEndCardView endCardView;

    AnythinkNativeEndCardView$13(AnythinkNativeEndCardView anythinkNativeEndCardView, Bitmap bitmap) {
        this.endCardView = anythinkNativeEndCardView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The result goes into the shared blurredBitmap field, and the posted task reads that
        // field when it runs, not a copy taken here.
        this.endCardView.blurredBitmap = this.endCardView.blurBitmap(this.bitmap);
        // A null or recycled result, or a missing container, skips the post entirely, so the blur
        // layout's visibility is not changed.
        if (this.endCardView.blurredBitmap != null && !this.endCardView.blurredBitmap.isRecycled() && this.endCardView.rootContainer != null) {
            // Apply the blurred bitmap on the view's thread
            this.endCardView.rootContainer.post(new Runnable() {
                @Override
                public final void run() {
                    AnythinkNativeEndCardView.access$7300(AnythinkNativeEndCardView$13.this.endCardView, AnythinkNativeEndCardView$13.this.endCardView.blurredBitmap);
                    if (AnythinkNativeEndCardView$13.this.endCardView.blurLayout != null) {
                        AnythinkNativeEndCardView$13.this.endCardView.blurLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
