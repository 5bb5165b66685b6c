/*
 * Stand-in for the AnyThink (TopOn) Kuaishou adapter, which is not part of this bundle: what the
 * network may read.
 */
package com.anythink.network.ks;

public abstract class KSATCustomController {
    public abstract boolean getCanReadMacAddress();

    public abstract boolean getCanReadICCID();

    public abstract boolean getCanReadNearbyWifiList();
}
