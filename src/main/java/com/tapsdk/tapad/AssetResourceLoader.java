/*
 * Loads an animation composition from an app asset when run as a Callable. It picks the zip or
 * JSON parser by whether the asset name ends in .zip, and keys the result by the asset name with
 * an "asset_" prefix. An IOException from opening or reading the asset is returned as a failed
 * CompositionResult and is not thrown.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

public final class AssetResourceLoader implements Callable {
    public final Context context;
    public final String assetName;

    public AssetResourceLoader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public final Object call() {
        try {
            // For example, "intro.zip" gives the key "asset_intro.zip".
            String cacheKey = "asset_" + this.assetName;
            if (this.assetName.endsWith(".zip")) {
                ZipInputStream zis = new ZipInputStream(this.context.getAssets().open(this.assetName));
                try {
                    return CompositionFactory.fromZipStream(zis, cacheKey);
                } finally {
                    // A RuntimeException from close is rethrown, but any other close error is
                    // swallowed, so an already parsed result is still returned.
                    try {
                        zis.close();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception ignored) {
                    }
                }
            } else {
                return CompositionFactory.fromJsonStream(this.context.getAssets().open(this.assetName), cacheKey, true);
            }
        } catch (IOException ioException) {
            return new CompositionResult(ioException);
        }
    }
}
