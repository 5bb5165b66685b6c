/*
 * Wraps a LayerHost as a LayerEngine.LayerCallback, keeping it in target.
 */
package com.tapsdk.tapad;

public final class LayerCallbackAdapter implements LayerEngine.LayerCallback {

    public final LayerHost target;

    public LayerCallbackAdapter(LayerHost target) {
        this.target = target;
    }
}
