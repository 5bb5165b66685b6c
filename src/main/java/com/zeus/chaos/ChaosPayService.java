package com.zeus.chaos;

import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.PayServiceAdapter;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * Pay adapter that forwards every call to the ChaosSDK singleton; it answers true for any method
 * name.
 */
public class ChaosPayService extends PayServiceAdapter {

    @Override
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {
        // payInfo and listener go on unchanged; whether and when the result comes is up to
        // ChaosSDK.
        ChaosSDK.getInstance().pay(payInfo, listener);
    }

    @Override
    public String getPayPlatform() {
        return ChaosSDK.getInstance().getPayPlatform();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
