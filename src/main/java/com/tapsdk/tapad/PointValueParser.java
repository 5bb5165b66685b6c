/*
 * Reads a two-number point from JSON, either wrapped in an array or as bare numbers, skips any
 * extra values, and scales it as a percentage: [50, 20] with scale 2 gives (1.0, 0.4).
 */
package com.tapsdk.tapad;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public final class PointValueParser implements ValueParser {
    public static final PointValueParser INSTANCE = new PointValueParser();

    @Override
    public Object parse(JsonReader reader, float scale) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        // Skipping the leftover values leaves the reader at the end of the array so endArray can
        // close it.
        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (isArray) {
            reader.endArray();
        }

        return new PointValue(x / 100.0F * scale, y / 100.0F * scale);
    }
}
