/*
 * Animates a point along the path stored in each PathKeyframe and returns the position at a
 * fraction of the path's length. A keyframe without a path yields its start value. A value
 * callback, when set and returning non-null, overrides the path position.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

public final class PathKeyframeAnimator extends PointKeyframeAnimation2 {

    /**
     * The same object is returned for every result, so a caller has to copy the point before the
     * next getValue call.
     */
    public final PointF tempPoint = new PointF();
    public final float[] tempPosition = new float[2];
    public PathMeasure pathMeasure;
    public PathKeyframe lastKeyframe;

    public PathKeyframeAnimator(List keyframes) {
        super(keyframes);
    }

    @Override
    public final Object getValue(Keyframe keyframe, float keyframeProgress) {
        PathKeyframe pathKeyframe = (PathKeyframe) keyframe;
        Path path = pathKeyframe.path;
        if (path == null) {
            return (PointF) keyframe.startValue;
        }
        LottieValueCallback<PointF> valueCallback = this.valueCallback;
        if (valueCallback != null) {
            pathKeyframe.endFrame.floatValue();
            getInterpolatedProgress();
            PointF value = (PointF) valueCallback.getValue(pathKeyframe.startValue, pathKeyframe.endValue);
            if (value != null) {
                return value;
            }
        }
        // PathMeasure is rebuilt only when the keyframe changes, so the path is measured once per
        // keyframe and not on every frame.
        if (this.lastKeyframe != pathKeyframe) {
            this.pathMeasure = new PathMeasure(path, false);
            this.lastKeyframe = pathKeyframe;
        }
        PathMeasure pathMeasure = this.pathMeasure;
        // Progress scales the total length: for a path 200 long, a progress of 0.25 takes the
        // point 50 along the path.
        pathMeasure.getPosTan(
                pathMeasure.getLength() * keyframeProgress, tempPosition, null);
        tempPoint.set(tempPosition[0], tempPosition[1]);
        return tempPoint;
    }
}
