package com.zeus.user.impl.ifc;

import android.content.Context;

/**
 * Base of a channel's user service. The core creates it from the settings file and calls init();
 * the optional calls do nothing unless the channel overrides them.
 */
public abstract class UserServiceAdapter {

    public abstract void init(Context context);

    public abstract void destroy();

    public abstract void login(OnChannelLoginListener listener);

    /**
     * Whether the channel offers the optional call of this name.
     */
    public abstract boolean isSupportMethod(String methodName);

    /**
     * Empty by default: a channel that does not override this never calls the listener back.
     */
    public void realNameCertification(OnChannelRealNameCertificationListener listener) {
    }

    /**
     * Empty by default, like gameUpdate; check isSupportMethod before relying on either one.
     */
    public void gameComment() {
    }

    public void gameUpdate() {
    }
}
