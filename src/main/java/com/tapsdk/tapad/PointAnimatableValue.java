/*
 * Animates a point by animating its x and y as two separate float values joined in a
 * SplitPointAnimation.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

public final class PointAnimatableValue implements AnimatableValue<PointF, PointF> {
    public final AnimatableFloatValue xAnimatable;
    public final AnimatableFloatValue yAnimatable;

    public PointAnimatableValue(AnimatableFloatValue xAnimatable, AnimatableFloatValue yAnimatable) {
        this.xAnimatable = xAnimatable;
        this.yAnimatable = yAnimatable;
    }

    @Override
    public final BaseKeyframeAnimation<PointF, PointF> createPositionAnimation() {
        // Each call creates fresh x and y animations; both must be ValueAnimation instances or the
        // casts below throw ClassCastException.
        BaseKeyframeAnimation<Float, Float> xAnimation = this.xAnimatable.createAnimation();
        BaseKeyframeAnimation<Float, Float> yAnimation = this.yAnimatable.createAnimation();

        return new SplitPointAnimation((ValueAnimation) xAnimation, (ValueAnimation) yAnimation);
    }
}
