/*
 * Reads one JSON object for a text keyframe through JsonReader and returns it as a TextKeyframe.
 * Keys are matched by short name, unknown keys are skipped, and any absent field keeps its
 * default: numbers zero, both colours transparent, outline fill true, text and font null. parse
 * keeps all its state in locals, so the shared INSTANCE can be reused.
 */
package com.tapsdk.tapad;

import android.graphics.Color;
import android.util.JsonReader;

import java.io.IOException;

// 解析文本关键帧的自定义值解析器
public final class TextKeyframeParser implements ValueParser {

    public static final TextKeyframeParser INSTANCE = new TextKeyframeParser();

    @Override
    public final Object parse(JsonReader jreader, float dp) throws IOException {
        // 文本内容
        String text = null;
        // 字体家族
        String fontFamily = null;

        // 字号
        double textSize = 0;

        // 行高
        double lineHeight = 0;

        // 行间距
        double lineSpacing = 0;

        // 描边宽度
        double strokeWidth = 0.0D;
        // 对齐方式
        int justification = 0;
        // 字间距
        int tracking = 0;
        // 填充色，为rgb格式数组，数组内数据为0-1的小数
        int fillColor = Color.TRANSPARENT;
        // 描边色，为rgb格式数组，数组内数据为0-1的小数
        int strokeColor = Color.TRANSPARENT;
        // 描边填充模式
        boolean outlineFill = true;

        // The reader must be positioned at an object; the matching endObject after the loop leaves
        // it just past that object for the caller.
        jreader.beginObject();
        while (jreader.hasNext()) {
            String key = jreader.nextName();
            switch (key) {
                case "t":
                    text = jreader.nextString();
                    break;
                case "f":
                    fontFamily = jreader.nextString();
                    break;
                case "s":
                    textSize = jreader.nextDouble();
                    break;
                case "lh":
                    lineHeight = jreader.nextDouble();
                    break;
                case "ls":
                    lineSpacing = jreader.nextDouble();
                    break;
                case "sw":
                    strokeWidth = jreader.nextDouble();
                    break;
                case "j":
                    // justification and tracking use nextInt, which throws NumberFormatException
                    // for a fractional value such as 1.5 instead of truncating it.
                    justification = jreader.nextInt();
                    break;
                case "tr":
                    tracking = jreader.nextInt();
                    break;
                case "fc":
                    jreader.beginArray();
                    // Channels arrive as 0–1 fractions and are scaled and truncated: [1, 0.5, 0]
                    // gives red 255, green 127, blue 0.
                    int red = (int) (jreader.nextDouble() * 255);
                    int greed = (int) (jreader.nextDouble() * 255);
                    int blue = (int) (jreader.nextDouble() * 255);
                    // Entries after the third are skipped so endArray succeeds, and the colour is
                    // always opaque because alpha is fixed at 255.
                    while (jreader.hasNext()) {
                        jreader.skipValue();
                    }
                    jreader.endArray();
                    fillColor = Color.argb(255, red, greed, blue);
                    break;
                case "sc":
                    jreader.beginArray();
                    // Stroke colour uses the same scaling, truncation and skipping as fc.
                    red = (int) (jreader.nextDouble() * 255);
                    greed = (int) (jreader.nextDouble() * 255);
                    blue = (int) (jreader.nextDouble() * 255);
                    while (jreader.hasNext()) {
                        jreader.skipValue();
                    }
                    jreader.endArray();
                    strokeColor = Color.argb(255, red, greed, blue);
                    break;
                case "of":
                    outlineFill = jreader.nextBoolean();
                    break;
                default:
                    // An unrecognised key's value is skipped whole, nested objects and arrays
                    // included, so the loop stays aligned on the next name.
                    jreader.skipValue();
            }
        }
        jreader.endObject();

        // The constructor order differs from the declarations above: justification and tracking
        // come before lineHeight and lineSpacing.
        TextKeyframe textKeyframe = new TextKeyframe(
                text,
                fontFamily,
                textSize,
                justification,
                tracking,
                lineHeight,
                lineSpacing,
                fillColor,
                strokeColor,
                strokeWidth,
                outlineFill);

        return textKeyframe;
    }
}
