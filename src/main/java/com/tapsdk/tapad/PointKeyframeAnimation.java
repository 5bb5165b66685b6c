/*
 * Interpolates PointF keyframe values for a KeyframeAnimation. A registered valueCallback may
 * supply the point; otherwise the start and end are blended linearly into one reused buffer. Both
 * keyframe values must be non-null, or getValue throws IllegalStateException.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.List;

public final class PointKeyframeAnimation extends KeyframeAnimation {
    /**
     * Reused on every call, so a caller that keeps a returned point must copy it before the next
     * getValue.
     */
    public final PointF pointBuffer = new PointF();

    @Override
    public final Object getValue(Keyframe keyframe, float progress) {
        Object start = keyframe.startValue;
        if (start != null) {
            Object end = keyframe.endValue;
            if (end != null) {
                PointF startValue = (PointF) start;
                PointF endValue = (PointF) end;
                ValueCallback<PointF> callback = this.valueCallback;
                // A null result from the callback falls through to linear interpolation.
                if (callback != null) {
                    keyframe.endFrame.floatValue();
                    getProgress();
                    PointF callbackValue = (PointF) callback.getValue(startValue, endValue);
                    if (callbackValue != null) {
                        return callbackValue;
                    }
                }
                // Linear interpolation between the start and end points
                this.pointBuffer.set(startValue.x + ((endValue.x - startValue.x) * progress), startValue.y + ((endValue.y - startValue.y) * progress));
                return this.pointBuffer;
            }
        }
        throw new IllegalStateException("Missing values for keyframe.");
    }

    public PointKeyframeAnimation(List list) {
        super(list);
    }
}
