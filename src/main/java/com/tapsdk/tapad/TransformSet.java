/*
 * Turns an AnimatableTransform into keyframe animations for anchor, position, scale, rotation,
 * opacity and optional skew and skew angle, and composes their current values into one reused
 * Matrix. The constructor creates each animation once. addAnimationsToLayer and addListener then
 * register those same objects with a layer and a listener so they advance and notify together.
 * getMatrix reads the current values on every call, and applyValueCallback routes a value override
 * to the animation that matches a property key.
 */
package com.tapsdk.tapad;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * 持有锚点/位置/缩放/旋转/不透明度等变换动画，并据此计算变换矩阵。
 */
public final class TransformSet {
    /**
     * Both getMatrix overloads reset and return this one Matrix, so a reference kept by a caller
     * changes on the next call; copy it to keep a value.
     */
    public final Matrix matrix = new Matrix();
    public final PointKeyframeAnimation2 anchorPoint;
    public final BaseKeyframeAnimation<?, PointF> position;
    public final ScaleKeyframeAnimation scale;
    public final ValueAnimation rotation;
    public final IntegerKeyframeAnimation opacity;
    public final ValueAnimation skew;
    public final ValueAnimation skewAngle;

    public final void addAnimationsToLayer(AnimationLayer layer) {
        layer.animations.add(anchorPoint);
        layer.animations.add(position);
        layer.animations.add(scale);
        layer.animations.add(rotation);
        layer.animations.add(opacity);
        if (skew != null) {
            layer.animations.add(skew);
        }
        if (skewAngle != null) {
            layer.animations.add(skewAngle);
        }
    }

    public final void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        anchorPoint.listeners.add(listener);
        position.listeners.add(listener);
        scale.listeners.add(listener);
        rotation.listeners.add(listener);
        opacity.listeners.add(listener);
        if (skew != null) {
            skew.listeners.add(listener);
        }
        if (skewAngle != null) {
            skewAngle.listeners.add(listener);
        }
    }

    public final Matrix getMatrix() {
        // Pre-operations act on points in reverse call order: shift by -anchor, scale, rotate,
        // then move to position. With anchor (10,10), scale 2 and position (100,0), point (10,10)
        // goes to (0,0) and ends at (100,0), so the anchor lands on the position.
        matrix.reset();
        PointF pointF = position.getValue();
        // Each step is skipped when it would be an identity (zero offset, zero rotation, unit
        // scale), which gives the same matrix with fewer concatenations.
        if (pointF.x != 0.0F || pointF.y != 0.0F) {
            matrix.preTranslate(pointF.x, pointF.y);
        }

        float rotationValue = rotation.getValue();
        if (rotationValue != 0.0F) {
            matrix.preRotate(rotationValue);
        }

        ScaleXY scaleTransform = scale.getValue();
        if (scaleTransform.scaleX != 1.0F || scaleTransform.scaleY != 1.0F) {
            matrix.preScale(scaleTransform.scaleX, scaleTransform.scaleY);
        }

        PointF anchor = anchorPoint.getValue();
        if (anchor.x != 0.0F || anchor.y != 0.0F) {
            matrix.preTranslate(-anchor.x, -anchor.y);
        }

        return matrix;
    }

    /**
     * Blends the transform by keyframePercent: at 0 the matrix is identity and at 1 it has the
     * full values. Translation and rotation scale linearly and scale is raised to the percent
     * power, so at 0.5 a 4x scale becomes 2x. Rotation pivots on the anchor, and the anchor is not
     * subtracted as it is in the no-argument overload.
     */
    public final Matrix getMatrix(float keyframePercent) {
        PointF worldPosition = position.getValue();
        PointF anchor = anchorPoint.getValue();
        ScaleXY scaleTransform = scale.getValue();
        float rotationValue = rotation.getValue();
        matrix.reset();
        matrix.preTranslate(worldPosition.x * keyframePercent, worldPosition.y * keyframePercent);
        matrix.preScale(
                (float) Math.pow(scaleTransform.scaleX, (double) keyframePercent),
                (float) Math.pow(scaleTransform.scaleY, (double) keyframePercent));
        matrix.preRotate(rotationValue * keyframePercent, anchor.x, anchor.y);
        return matrix;
    }

    public TransformSet(AnimatableTransform transform) {
        // These casts require the transform's factories to return these exact animation types; any
        // other type throws ClassCastException here.
        anchorPoint = (PointKeyframeAnimation2) transform.getAnchorPoint().createAnimation();
        position = transform.getPosition().createAnimation();
        scale = (ScaleKeyframeAnimation) transform.getScale().createAnimation();
        rotation = (ValueAnimation) transform.getRotation().createAnimation();
        opacity = (IntegerKeyframeAnimation) transform.getOpacity().createAnimation();
        // Skew and skew angle may be absent and then stay null; every method that touches them
        // checks for null, while the five core animations are used without checks.
        if (transform.getSkew() != null) {
            skew = (ValueAnimation) transform.getSkew().createAnimation();
        } else {
            skew = null;
        }

        if (transform.getSkewAngle() != null) {
            skewAngle = (ValueAnimation) transform.getSkewAngle().createAnimation();
        } else {
            skewAngle = null;
        }
    }

    /** 根据 property key 将 ValueCallback 绑定到对应的动画器。 */
    public final <T> boolean applyValueCallback(T property, ValueCallback<T> callback) {
        // Keys are compared by reference, so only the AnimationProperty objects themselves match;
        // false means the key was not handled, which includes skew keys whose animation is null.
        if (property == AnimationProperty.TRANSFORM_ANCHOR_POINT) {
            anchorPoint.setValueCallback(callback);
        } else if (property == AnimationProperty.TRANSFORM_POSITION) {
            position.setValueCallback(callback);
        } else if (property == AnimationProperty.TRANSFORM_SCALE) {
            scale.setValueCallback(callback);
        } else if (property == AnimationProperty.TRANSFORM_ROTATION) {
            rotation.setValueCallback(callback);
        } else if (property == AnimationProperty.TRANSFORM_OPACITY) {
            opacity.setValueCallback(callback);
        } else if (property == AnimationProperty.TRANSFORM_SKEW && skew != null) {
            skew.setValueCallback(callback);
        } else {
            if (property != AnimationProperty.TRANSFORM_SKEW_ANGLE || skewAngle == null) {
                return false;
            }
            skewAngle.setValueCallback(callback);
        }

        return true;
    }
}
