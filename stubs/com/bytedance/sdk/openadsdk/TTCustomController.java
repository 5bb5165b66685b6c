/*
 * Stand-in for the Pangle ad SDK, which is not part of this bundle: what the network may read.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public abstract boolean alist();

    public abstract boolean isCanUsePhoneState();
}
