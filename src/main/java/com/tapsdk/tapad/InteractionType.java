/*
 * Numbers the ways an ad can be acted on, such as app download, deeplink, landing page or mini
 * program, as a protobuf enum whose value field holds each wire number.
 */
package com.tapsdk.tapad;

/**
 * <pre>
 * 交互类型
 * </pre>
 *
 */
public enum InteractionType
        implements com.tapsdk.tapad.protobuf.Internal.EnumLite {
    /**
     * <code>InteractionType_unknown = 0;</code>
     */
    InteractionType_unknown(0),
    /**
     * <code>InteractionType_appDownload = 1;</code>
     */
    InteractionType_appDownload(1),
    /**
     * <code>InteractionType_deeplink = 2;</code>
     */
    InteractionType_deeplink(2),
    /**
     * <code>InteractionType_landing_url = 3;</code>
     */
    InteractionType_landing_url(3),
    /**
     * <code>InteractionType_mini_program = 4;</code>
     */
    InteractionType_mini_program(4),
    UNRECOGNIZED(-1),
    ;

    @Override
    public final int getNumber() {
        // UNRECOGNIZED stands for a number outside this list and has no wire number, so asking for
        // it throws.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    public final int value;

    private InteractionType(int value) {
        this.value = value;
    }
}
