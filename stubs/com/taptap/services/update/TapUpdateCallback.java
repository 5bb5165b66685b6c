/*
 * Stand-in for the TapTap update SDK, which is not part of this bundle: its callback.
 */
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
