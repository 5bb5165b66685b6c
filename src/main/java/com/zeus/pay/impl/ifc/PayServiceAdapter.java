package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * Base of a channel's pay service, created by the core from the settings file.
 */
public abstract class PayServiceAdapter {

    /**
     * Reports the result to the listener rather than returning it.
     */
    public abstract void pay(PayInfo payInfo, OnChannelPayListener listener);

    public abstract String getPayPlatform();

    public abstract boolean isSupportMethod(String methodName);
}
