package com.zeus.core.impl.base;

/**
 * Implemented by plug-ins that hear whether the player allows personalised ads.
 */
public interface PersonalizedSwitchListener {

    /**
     * open is true when the player allows personalised ads.
     */
    void personalizedSwitch(boolean open);
}
