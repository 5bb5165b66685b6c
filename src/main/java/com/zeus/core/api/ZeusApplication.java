package com.zeus.core.api;

import android.app.Application;

import com.zeus.core.impl.ZeusSDK;

/**
 * The game's Application: starts the Zeus SDK.
 */
public class ZeusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // After super.onCreate(); the SDK reads the application context and its assets.
        ZeusSDK.getInstance().init(this);
    }
}
