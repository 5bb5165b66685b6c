/*
 * Attaches the view produced by a dynamic view build to the end card, stores its config and a
 * check result computed on that view, then notifies the end card; on error the end card is left
 * unchanged.
 */
package com.anythink.expressad.video.module;

import com.anythink.expressad.video.dynview.DynViewResult;
import com.anythink.expressad.video.dynview.model.DynViewError;
import com.anythink.expressad.video.dynview.listener.DynViewListener;

final class AnythinkNativeEndCardView$10 implements DynViewListener {
    final AnythinkNativeEndCardView endCardView;

    AnythinkNativeEndCardView$10(AnythinkNativeEndCardView anythinkNativeEndCardView) {
        this.endCardView = anythinkNativeEndCardView;
    }

    @Override
    public final void onSuccess(DynViewResult result) {
        this.endCardView.addView(result.getView());
        this.endCardView.dynamicConfig = result.getConfig();
        this.endCardView.viewCheckResult = AnythinkNativeEndCardView.access$7200(this.endCardView, result.getView());
        // Called last, so the config and check result are already set when it runs.
        this.endCardView.onViewAdded();
    }

    @Override
    public final void onError(DynViewError errorMsg) {
        new StringBuilder("errorMsg:").append(errorMsg.getErrorMessage());
    }
}
