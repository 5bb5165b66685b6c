/*
 * Stand-in for the AnyThink (TopOn) Pangle adapter, which is not part of this bundle: there is no
 * network here to apply the privacy controller to, so it is taken and dropped.
 */
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setTtCustomController(TTCustomController controller) {
    }
}
