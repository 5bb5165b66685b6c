/*
 * Passes a dispatcher completion event on to a handler callback, and does nothing when no callback
 * was given.
 */
package com.tapsdk.tapad;

public final class ListenerAdapter implements CompletionDispatcher.CompletionListener {
    public final CompletionHandler.CompletionCallback callback;

    public ListenerAdapter(CompletionHandler.CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
