/*
 * Supplies an OAID taken from an external OaidHelper.getOAID method, reached by reflection, so no
 * compile-time dependency is needed. loadIdentifier does the lookup only while no OAID is stored
 * and decodes the returned string with OaidDecoder. Only a non-empty result is kept, in a volatile
 * field that getOaid reads.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * TapDB OAID 提供者
 * 从 TapDB SDK 中获取 OAID
 */
public final class TapDbOaidProvider implements OaidProvider {

    /**
     * Empty means not loaded; a failed or empty lookup leaves it unchanged, so the next
     * loadIdentifier call tries again.
     */
    public volatile String oaid = "";

    @Override
    public final String getName() {
        return "TapDB";
    }

    @Override
    public final String getOaid() {
        return oaid;
    }

    @Override
    public final void loadIdentifier(Context context) {
        if (!TextUtils.isEmpty(oaid)) {
            return;
        }

        String resolvedOaid = "";
        try {
            Class<?> oaidHelperClass = Class.forName("com.tds.tapdb.internal.OaidHelper");
            Method getOAIDMethod = oaidHelperClass.getDeclaredMethod("getOAID", Context.class);
            getOAIDMethod.setAccessible(true);
            // It is invoked with a null receiver, so getOAID has to be static; any reflection
            // failure, including a missing class, ends in the empty catch.
            Object result = getOAIDMethod.invoke(null, context);

            String tapdbOaid = "";
            if (result != null) {
                tapdbOaid = String.valueOf(result);
            }
            String decrypted = OaidDecoder.decode(tapdbOaid);
            // A raw value is accepted only if decoding produces something; an empty raw value also
            // takes the decoded result, which the non-empty check below then discards if it is
            // empty.
            if (TextUtils.isEmpty(tapdbOaid) || !TextUtils.isEmpty(decrypted)) {
                resolvedOaid = decrypted;
            }
        } catch (Exception ignored) {

        }

        if (!TextUtils.isEmpty(resolvedOaid)) {
            oaid = resolvedOaid;
        }
    }
}
