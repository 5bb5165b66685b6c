/*
 * Supplies an OAID read from the static cache in ManufacturerOaidHelper. loadIdentifier returns at
 * once when a value is already cached. Otherwise it creates a helper for the context and, when
 * that helper has an IOAID, requests the identifier with a ManufacturerOaidCallback that receives
 * the result.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IOAID;

public final class ManufacturerProvider implements OaidProvider {

    @Override
    public final String getName() {
        return "Manufacturer";
    }

    @Override
    public final String getOaid() {
        String lazyMft = ManufacturerOaidHelper.cachedOaid;
        if (lazyMft != null) {
            return lazyMft;
        }
        // A null cache is reported as an empty string, which loadIdentifier treats as not yet
        // loaded.
        return "";
    }

    @Override
    public final void loadIdentifier(Context context) {
        if (!TextUtils.isEmpty(getOaid())) {
            return;
        }
        ManufacturerOaidHelper result = OaidHelperFactory.create(context);
        if (result != null) {
            IOAID oaid = result.oaid;
            if (oaid != null) {
                oaid.doGet(new ManufacturerOaidCallback(this, result));
            }
        }
    }
}
