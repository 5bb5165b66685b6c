package com.zeus.realname.api;

/**
 * Hears the result of the player's real-name certification.
 */
public interface OnRealNameCertificationListener {

    /**
     * age is the certified player's age; it is given only on success.
     */
    void onCertificationSuccess(int age);

    void onCertificationFailed();
}
