package com.zeus.user.api.privilege;

/**
 * Tells the game how it was launched, for the game-centre launch reward.
 */
public interface OnGameCenterLaunchListener {

    void onGameCenterLaunch(boolean gameCenterLaunch);

    /**
     * A launch that did not come from the game centre.
     */
    void onNormalLaunch();
}
