/*
 * Callback a channel user service uses to report one login outcome.
 */
package com.zeus.user.impl.ifc;

import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

public interface OnChannelLoginListener {

    void onLoginSuccess(ChannelUserInfo info);

    void onLoginFailed(int code, String msg);
}
