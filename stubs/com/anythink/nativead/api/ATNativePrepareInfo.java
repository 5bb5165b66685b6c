/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: the views of a
 * self-rendered native ad.
 */
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    private View closeView;
    private List<View> clickViews = new ArrayList<>();

    /**
     * These setters ignore their view in this stub, while the SDK keeps each view to bind the ad.
     */
    public void setTitleView(View view) {
    }

    public void setDescView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMainImageView(View view) {
    }

    public void setAdLogoView(View view) {
    }

    public void setCloseView(View view) {
        closeView = view;
    }

    public View getCloseView() {
        return closeView;
    }

    public void setClickViewList(List<View> views) {
        clickViews = new ArrayList<>(views);
    }

    public List<View> getClickViewList() {
        return clickViews;
    }
}
