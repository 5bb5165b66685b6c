/*
 * Stand-in for the AnyThink (TopOn) Sigmob adapter, which is not part of this bundle: there is no
 * network here to apply the privacy controller to, so it is taken and dropped.
 */
package com.anythink.network.sigmob;

import com.sigmob.windad.WindCustomController;

public class SigmobATInitManager {
    private static final SigmobATInitManager INSTANCE = new SigmobATInitManager();

    public static SigmobATInitManager getInstance() {
        return INSTANCE;
    }

    public void setWindCustomController(WindCustomController controller) {
    }
}
