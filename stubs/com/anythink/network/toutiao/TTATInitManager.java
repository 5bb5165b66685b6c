/*
 * Stand-in for the AnyThink (TopOn) Pangle adapter, which is not part of this bundle: it keeps the
 * privacy controller it is given.
 */
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTATInitManager {
    private static final TTATInitManager INSTANCE = new TTATInitManager();
    private TTCustomController mController;

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setTtCustomController(TTCustomController controller) {
        mController = controller;
    }
}
