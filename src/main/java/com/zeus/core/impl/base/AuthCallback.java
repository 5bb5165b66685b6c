package com.zeus.core.impl.base;

/**
 * Implemented by plug-ins that act once the player's real-name certification has passed.
 */
public interface AuthCallback {

    /**
     * Carries no data; it only tells the plug-in that certification passed.
     */
    void onAuthSuccess();
}
