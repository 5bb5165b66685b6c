package com.zeus.core.impl.realname;

import com.zeus.realname.api.OnRealNameCertificationListener;

/**
 * Keeps the listener that hears the result of the real-name certification.
 */
public class RealNameManager {

    /**
     * Only one listener is kept; setting another replaces it, and null clears it.
     */
    private static OnRealNameCertificationListener sCertificationListener;

    public static void setCertificationListener(OnRealNameCertificationListener listener) {
        sCertificationListener = listener;
    }

    public static OnRealNameCertificationListener getCertificationListener() {
        return sCertificationListener;
    }
}
