/*
 * Adapts the Zeus pay service interface to the shared TapTapSDK instance, which handles payments
 * and supplies the platform name.
 */
package com.zeus.taptap;

import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.PayServiceAdapter;
import com.zeus.pay.impl.ifc.entity.PayInfo;

public class TapTapPayService extends PayServiceAdapter {

    @Override
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {
        TapTapSDK.getInstance().pay(payInfo, listener);
    }

    @Override
    public String getPayPlatform() {
        return TapTapSDK.getInstance().getPayPlatform();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Every method name is reported as supported, whatever is passed.
        return true;
    }

}
