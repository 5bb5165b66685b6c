/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: what a self-rendered
 * native ad shows: the stand-in's own text and image addresses, no bitmaps or views.
 */
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class ATNativeMaterial {

    public String getTitle() {
        return "Stand-in ad";
    }

    public String getDescriptionText() {
        return "A plain native ad of the ad-service stand-in";
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return "standin://icon";
    }

    public View getAdMediaView(View parent, int width) {
        return null;
    }

    public String getMainImageUrl() {
        return "standin://main";
    }

    public List<String> getImageUrlList() {
        return Collections.emptyList();
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public String getAdFrom() {
        return "AnyThink";
    }
}
