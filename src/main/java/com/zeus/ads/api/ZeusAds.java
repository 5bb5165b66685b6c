package com.zeus.ads.api;

import android.content.Context;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;

/**
 * What the game calls for ads: the loaded ad plug-in that serves a type.
 */
public class ZeusAds {

    /**
     * A single instance created at class load; it keeps no state of its own.
     */
    private static final ZeusAds INSTANCE = new ZeusAds();

    public static ZeusAds getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ZeusSDK.getInstance().getContext();
    }

    /**
     * The first loaded ad plug-in that supports the type, or null.
     */
    public IAdPluginAdapter getAdPlugin(AdType adType) {
        // Plug-ins are tried in the core's order, so when two support a type, the earlier one
        // wins.
        for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
            if (plugin instanceof IAdPluginAdapter && ((IAdPluginAdapter) plugin).isSupport(adType)) {
                return (IAdPluginAdapter) plugin;
            }
        }
        return null;
    }

    /**
     * Whether the player allows personalised ads, handed to the plug-ins that take it.
     */
    public void personalizedSwitch(boolean open) {
        for (Object plugin : ZeusSDK.getInstance().getPlugins()) {
            // Every plug-in that takes the switch gets it, whether or not it is an ad plug-in.
            if (plugin instanceof PersonalizedSwitchListener) {
                ((PersonalizedSwitchListener) plugin).personalizedSwitch(open);
            }
        }
    }
}
