/*
 * Stand-in for the AnyThink (TopOn) ad SDK, which is not part of this bundle: an image view for ad
 * images. It fetches nothing: an image shows as a plain grey placeholder.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {

    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setImageDrawable(new ColorDrawable(0xFFBDBDBD));
        setContentDescription(url);
    }
}
