/*
 * Holds a list of ShapeData keyframes and wraps them in a new PathKeyframeAnimation, which yields
 * Path values, on each createAnimation call.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

import java.util.ArrayList;

// 将关键帧值转换为 Path 的动画实现
public final class PathKeyframeFactory extends BaseKeyframeList<ShapeData, Path> {

    public PathKeyframeFactory(ArrayList keyframes) {
        super(keyframes);
    }

    @Override
    public final BaseKeyframeAnimation<ShapeData, Path> createAnimation() {
        return new PathKeyframeAnimation(keyframes);
    }
}
