package com.zeus.core.impl.base;

/**
 * Implemented by plug-ins that wait for the user's privacy consent.
 */
public interface PrivatePolicyCallback {

    /**
     * Takes no arguments; it only reports that the user agreed.
     */
    void onPrivacyPolicyAgree();
}
