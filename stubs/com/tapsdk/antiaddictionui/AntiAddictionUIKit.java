/*
 * Stand-in for the TapTap anti-addiction SDK, which is not part of this bundle: a plain stand-in.
 * The age range is unknown (-1) and a start answers 500 (done), unless a test's own call sets an
 * age range or the code the next start answers. The answer comes on the main thread.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import java.util.HashMap;

public class AntiAddictionUIKit {

    private static AntiAddictionUICallback sCallback;
    private static int sAgeRange = -1;
    private static int sNextCode = 500;
    private static String sUserId;

    /** For a test: the player's age range, the start of the band (0, 8, 16 or 18). */
    public static void setAgeRange(int ageRange) {
        sAgeRange = ageRange;
    }

    /** For a test: the code the next start answers. */
    public static void setStartupCode(int code) {
        sNextCode = code;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void init(Activity activity, Config config) {
    }

    public static void setAntiAddictionCallback(AntiAddictionUICallback callback) {
        sCallback = callback;
    }

    public static void startupWithTapTap(Activity activity, String userId) {
        sUserId = userId;
        final int code = sNextCode;
        sNextCode = 500;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sCallback != null) {
                    sCallback.onCallback(code, new HashMap<String, Object>());
                }
            }
        });
    }

    public static int getAgeRange() {
        return sAgeRange;
    }
}
