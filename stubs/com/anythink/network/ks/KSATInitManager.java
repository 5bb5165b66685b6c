/*
 * Stand-in for the AnyThink (TopOn) Kuaishou adapter, which is not part of this bundle: it keeps
 * the privacy controller it is given.
 */
package com.anythink.network.ks;

public class KSATInitManager {
    private static final KSATInitManager INSTANCE = new KSATInitManager();
    private KSATCustomController mController;

    public static KSATInitManager getInstance() {
        return INSTANCE;
    }

    public void setKSATCustomController(KSATCustomController controller) {
        mController = controller;
    }
}
