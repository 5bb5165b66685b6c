/*
 * Draws a layer filled with a single color as a quadrilateral whose corners are the layer's width
 * and height mapped through the parent matrix. Final opacity multiplies the color's own alpha, the
 * transform's opacity percentage and the parent alpha. A color filter from a value callback is
 * applied when one is set.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class SolidColorLayer extends AnimationLayer {

    public ValueCallbackAnimation colorFilterAnimation;
    public final RectF rect = new RectF();
    public final Paint paint = new Paint();
    public final float[] points = new float[8];
    public final Path path = new Path();
    public final LayerModel layerModel;

    public SolidColorLayer(Drawable lottieDrawable, LayerModel layerModel) {
        super(lottieDrawable, layerModel);
        this.layerModel = layerModel;

        // Starts fully transparent; draw recomputes the alpha on every call.
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layerModel.getSolidColor());
    }

    @Override
    public final <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        transform.applyValueCallback(property, callback);
        if (property == LottieProperty.COLOR_FILTER) {
            // A null callback clears the filter animation, but the paint keeps any filter it
            // already has, because draw only sets a filter when the animation exists.
            colorFilterAnimation = callback == null ? null : new ValueCallbackAnimation<>(callback);
        }
    }

    @Override
    public final void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        int layerAlpha = Color.alpha(layerModel.solidColor);
        // A fully transparent color skips drawing before any opacity is computed.
        if (layerAlpha == 0) {
            return;
        }
        float opacity = layerAlpha / 255f;
        // Example: color alpha 128, opacity 50 and parent alpha 255 give 128/255 × 50/100 × 1 ×
        // 255 = 64.
        int alpha = (int) (opacity * ((Integer) transform.opacity.getCurrentValue()).intValue() / 100f * (parentAlpha / 255f) * 255f);
        paint.setAlpha(alpha);
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getCurrentValue());
        }
        if (alpha > 0) {
            // The corners go clockwise from the origin as x,y pairs; mapping points instead of a
            // rect keeps rotation and skew, which mapRect would turn into a bounding box.
            points[0] = 0;
            points[1] = 0;
            points[2] = layerModel.solidWidth;
            points[3] = 0;
            points[4] = layerModel.solidWidth;
            points[5] = layerModel.solidHeight;
            points[6] = 0;
            points[7] = layerModel.solidHeight;
            parentMatrix.mapPoints(points);

            path.reset();
            path.moveTo(points[0], points[1]);
            path.lineTo(points[2], points[3]);
            path.lineTo(points[4], points[5]);
            path.lineTo(points[6], points[7]);
            path.lineTo(points[0], points[1]);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix) {
        // super.getBounds runs first, and its result is then replaced by the solid's own rectangle
        // mapped through boundsMatrix.
        super.getBounds(outBounds, parentMatrix);
        rect.set(0, 0, layerModel.solidWidth, layerModel.solidHeight);
        boundsMatrix.mapRect(rect);
        outBounds.set(rect);
    }
}
