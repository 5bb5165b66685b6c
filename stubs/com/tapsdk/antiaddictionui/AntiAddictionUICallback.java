/*
 * Stand-in for the TapTap anti-addiction SDK, which is not part of this bundle: its result
 * callback.
 */
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
