/*
 * Shows the feed ad's overlay once the video view is attached to a window. The work is posted to
 * the view's message queue, so it runs after the attach callback returns. At that point it checks
 * again that no overlay exists and that the activity is still alive.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;

public final class VideoViewAttachListener implements View.OnAttachStateChangeListener {
    public final TapFeedAdImpl feedAd;
    public final ViewGroup containerView;

    public VideoViewAttachListener(TapFeedAdImpl feedAd, FeedAdVideoView videoView) {
        this.feedAd = feedAd;
        this.containerView = videoView;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        v.post(() -> {
            if (feedAd.overlayDialog == null) {
                Activity activity = ActivityUtils.findActivity(feedAd.contextRef.get());
                if (activity != null && !activity.isFinishing()) {
                    this.feedAd.showOverlay(activity, containerView);
                }
            }
        });
        // Removed at once, so the overlay attempt is made only on the first attach.
        containerView.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
