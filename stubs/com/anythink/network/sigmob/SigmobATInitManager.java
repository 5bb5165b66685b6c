/*
 * Stand-in for the AnyThink (TopOn) Sigmob adapter, which is not part of this bundle: it keeps the
 * privacy controller it is given.
 */
package com.anythink.network.sigmob;

import com.sigmob.windad.WindCustomController;

public class SigmobATInitManager {
    private static final SigmobATInitManager INSTANCE = new SigmobATInitManager();
    private WindCustomController mController;

    public static SigmobATInitManager getInstance() {
        return INSTANCE;
    }

    public void setWindCustomController(WindCustomController controller) {
        mController = controller;
    }
}
