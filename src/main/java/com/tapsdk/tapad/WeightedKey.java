/*
 * Immutable holder of key parts, a delimiter character, a weight with its type, and a config key.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

public final class WeightedKey {
    public final List<KeyPart> parts;
    public final char delimiter;
    public final double weight;
    public final String weightType;
    public final String configKey;

    @Override
    public final int hashCode() {
        // Only configKey, delimiter and weightType feed the hash; a null configKey or weightType
        // throws here. With delimiter ',' (44), 1364 is added before multiplying by 31.
        int result = (configKey.hashCode() + delimiter * 31) * 31;
        return weightType.hashCode() + result;
    }

    public WeightedKey(ArrayList<KeyPart> parts, char delimiter, double weight, String weightType, String configKey) {
        this.parts = parts;
        this.delimiter = delimiter;
        this.weight = weight;
        this.weightType = weightType;
        this.configKey = configKey;
    }
}
