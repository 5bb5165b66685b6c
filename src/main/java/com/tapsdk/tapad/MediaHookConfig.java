package com.tapsdk.tapad;

/**
 * Global configuration for media preprocessing.
 */
public final class MediaHookConfig {

    /**
     * Hook that may transform media files before they are loaded; {@code null}
     * when none is registered.
     */
    public static MediaPreConversionHook preConversionHook;

    /** Whether the registered hook should be consulted for preprocessing. */
    public static volatile boolean enabled;
}
