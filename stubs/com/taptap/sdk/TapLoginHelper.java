/*
 * Stand-in for the TapTap login SDK, which is not part of this bundle: a plain sign-in stand-in.
 * Nobody is signed in. Only a test's own call sets the account that the next login signs in (or
 * the error it ends in); without one, the login is cancelled, as when the user backs out. Each
 * answer comes on the main thread, after the call.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static TapLoginResultCallback sCallback;
    private static AccessToken sToken;
    private static Profile sProfile;
    private static AccessToken sNextToken;
    private static Profile sNextProfile;
    private static AccountGlobalError sNextError;
    private static String sClientId;
    private static int sLoginCount;

    /** For a test: the account the next login signs in. */
    public static void setAccount(AccessToken token, Profile profile) {
        sNextToken = token;
        sNextProfile = profile;
    }

    /** For a test: the error the next login ends in. */
    public static void setLoginError(AccountGlobalError error) {
        sNextError = error;
    }

    public static int getLoginCount() {
        return sLoginCount;
    }

    public static String getClientId() {
        return sClientId;
    }

    public static void init(Activity activity, String clientId) {
        sClientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        sCallback = callback;
    }

    public static AccessToken getCurrentAccessToken() {
        return sToken;
    }

    public static Profile getCurrentProfile() {
        return sProfile;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        sLoginCount++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sCallback == null) {
                    return;
                }
                if (sNextError != null) {
                    AccountGlobalError error = sNextError;
                    sNextError = null;
                    sCallback.onLoginError(error);
                } else if (sNextToken != null) {
                    sToken = sNextToken;
                    sProfile = sNextProfile;
                    sCallback.onLoginSuccess(sToken);
                } else {
                    sCallback.onLoginCancel();
                }
            }
        });
    }
}
