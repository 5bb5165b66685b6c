/*
 * Dialog for native interstitial ads with a transparent window, themed by default with the
 * zeus_ads_dialog_style style looked up by name in the app's package.
 */
package com.zeus.ads.topon;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class ToponNativeInterstitialAdDialog extends Dialog {

    public ToponNativeInterstitialAdDialog(Context context) {
        this(context, false);
    }

    public ToponNativeInterstitialAdDialog(Context context, boolean interceptActionKey) {
        this(context, context.getResources().getIdentifier("zeus_ads_dialog_style", "style", context.getPackageName()), interceptActionKey);
    }

    public ToponNativeInterstitialAdDialog(Context context, int themeResId) {
        this(context, themeResId, false);
    }

    public ToponNativeInterstitialAdDialog(Context context, int themeResId, boolean interceptActionKey) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setTitle(null);
        // Unless interceptActionKey is true, the back key and outside touches cannot dismiss the
        // dialog; when it is true, the default cancel behaviour is kept.
        if (!interceptActionKey) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
