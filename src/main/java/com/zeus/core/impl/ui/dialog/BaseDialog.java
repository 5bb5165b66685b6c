package com.zeus.core.impl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Base of the SDK's dialogs: keeps the context and whether the screen is in landscape, both set
 * before onCreate runs.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;
    protected boolean mLandscape;

    public BaseDialog(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        mContext = context;
        // Read once here; a later rotation does not update mLandscape.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setCancelable(cancelable);
    }
}
