/*
 * Stand-in for the AnyThink (TopOn) Kuaishou adapter, which is not part of this bundle: there is no
 * network here to apply the privacy controller to, so it is taken and dropped.
 */
package com.anythink.network.ks;

public class KSATInitManager {
    private static final KSATInitManager INSTANCE = new KSATInitManager();

    public static KSATInitManager getInstance() {
        return INSTANCE;
    }

    public void setKSATCustomController(KSATCustomController controller) {
    }
}
