/*
 * Callback for a channel's real-name check: the player's age, or failure.
 */
package com.zeus.user.impl.ifc;

public interface OnChannelRealNameCertificationListener {

    void onCertificationSuccess(int age);

    void onCertificationFailed();
}
