/*
 * Stand-in for the Sigmob ad SDK, which is not part of this bundle: what the network may read.
 */
package com.sigmob.windad;

public abstract class WindCustomController {
    public abstract boolean isCanUseAppList();

    public abstract boolean isCanUsePhoneState();
}
