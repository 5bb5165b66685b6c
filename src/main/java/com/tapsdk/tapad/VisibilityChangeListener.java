/*
 * Watches layout changes on a view and keeps the LayerHost animator running only while the view is
 * shown, pausing it otherwise.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class VisibilityChangeListener implements View.OnLayoutChangeListener {
    public final LayerHost player;

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean shown = view.getVisibility() == View.VISIBLE && view.isShown();
        // Acts only when the state differs from host.shown, so repeated layouts in the same state
        // do nothing; the flag is set before the animator calls, so the new state is recorded even
        // if they throw.
        if (shown != player.shown) {
            LayerHost host = player;
            host.shown = shown;
            try {
                Animator animator = host.animator;
                if (animator != null) {
                    if (shown) {
                        animator.bind(host.callback);
                        if (host.animator.pendingResume) {
                            host.animator.resume();
                        }
                    } else {
                        animator.pause();
                    }
                }
            } catch (Throwable t) {

            }
        }
    }

    public VisibilityChangeListener(LayerHost player) {
        this.player = player;
    }
}
