/*
 * Holds a path shape as a start point, a closed flag and a list of cubic curves.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class ShapeData {
    public final ArrayList<CubicCurveData> curves = new ArrayList<>();
    public PointF initialPoint;
    public boolean closed;

    public ShapeData() {
    }

    public ShapeData(PointF initialPoint, boolean closed, List<CubicCurveData> curves) {
        this.initialPoint = initialPoint;
        this.closed = closed;
        // Curves are copied into this object's own list, so later changes to the passed list don't
        // affect it; a null list throws.
        this.curves.addAll(curves);
    }

    @Override
    public final String toString() {
        // No separator precedes closed, so the output reads like numCurves=3closed=true.
        return "ShapeData{numCurves=" + this.curves.size() + "closed=" + this.closed + "}";
    }
}
