/*
 * Resolves a remote composition for a NetworkFetcher, trying the disk cache first and the network
 * second. The cache lookup builds file names from the cache's URL, first for JSON and then for
 * zip. It opens whichever file exists and parses it with the matching CompositionFactory method,
 * keyed by the fetcher's URL. fetchFromNetwork is called only when no cached file exists or
 * parsing yields no composition, and an IOException from it becomes a failed CompositionResult.
 */
package com.tapsdk.tapad;

import android.support.v4.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

public final class CachedResourceLoader implements Callable {

    public final NetworkFetcher source;

    public CachedResourceLoader(NetworkFetcher source) {
        this.source = source;
    }

    @Override
    public final Object call() {
        CompositionResult result;
        NetworkCache networkCache = this.source.networkCache;
        Pair<FileExtension, InputStream> cacheResult;
        try {
            // a cached JSON file is preferred over a cached zip file
            File cachedFile = new File(networkCache.context.getCacheDir(),
                    NetworkCache.filenameForUrl(networkCache.url, FileExtension.Json, false));
            if (!cachedFile.exists()) {
                cachedFile = new File(networkCache.context.getCacheDir(),
                        NetworkCache.filenameForUrl(networkCache.url, FileExtension.Zip, false));
                if (!cachedFile.exists()) {
                    cachedFile = null;
                }
            }
            if (cachedFile == null) {
                cacheResult = null;
            } else {
                FileInputStream fileStream = new FileInputStream(cachedFile);
                // The extension is read back from the chosen path, so the parser always matches
                // whichever of the two files was found.
                FileExtension extension = cachedFile.getAbsolutePath().endsWith(".zip") ? FileExtension.Zip : FileExtension.Json;
                cacheResult = new Pair<>(extension, fileStream);
            }
        } catch (FileNotFoundException e) {
            // A file removed between the exists check and the open lands here and is treated as a
            // cache miss.
            cacheResult = null;
        }
        Composition composition = null;
        if (cacheResult != null) {
            FileExtension fileExtension = cacheResult.first;
            InputStream inputStream = cacheResult.second;
            if (fileExtension == FileExtension.Zip) {
                ZipInputStream zis = new ZipInputStream(inputStream);
                try {
                    result = CompositionFactory.fromZipStream(zis, this.source.url);
                } finally {
                    try {
                        zis.close();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception ignored) {
                    }
                }
            } else {
                result = CompositionFactory.fromJsonStream(inputStream, this.source.url, true);
            }
            // A parse failure leaves composition null, so a corrupt cache entry falls through to
            // the network fetch and is not returned.
            if (result.value != null) {
                composition = (Composition) result.value;
            }
        }
        if (composition != null) {
            return new CompositionResult(composition);
        }
        try {
            return this.source.fetchFromNetwork();
        } catch (IOException e) {
            return new CompositionResult(e);
        }
    }
}
