package com.zeus.core.impl.utils;

import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;

public class ToastUtils {

    /**
     * Callable from any thread: the toast is posted to the main thread with the application
     * context.
     */
    public static void showToast(final String text) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The context is read when the posted toast runs, not when showToast is called.
                Toast.makeText(ZeusSDK.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }
}
