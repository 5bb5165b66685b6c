/*
 * Receives the allow-list load result; both success and failure are ignored.
 */
package com.tapsdk.tapad;

public final class WhiteListLoadCallback implements TaskExecutor.Callback {
    @Override
    public final void onFailure(Exception exc) {
    }

    @Override
    public final void onSuccess(Object result) {
        Boolean loaded = (Boolean) result;
    }
}
