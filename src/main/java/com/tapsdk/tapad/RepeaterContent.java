/*
 * Draws and outlines repeated copies of the shape contents that come before it in a content list.
 * absorbContent, called once, moves those earlier contents into an inner ShapeGroup. getPath,
 * draw, getBounds and setContents all work on that group, so they need absorbContent to have run
 * first. Each copy is placed by the transform's repeat matrix for its index plus the animated
 * offset, and draw fades opacity across the copies. Changes to the copies, offset or transform
 * animations invalidate the host so it redraws.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class RepeaterContent implements DrawingContent, PathContent, GreedyContent, KeyframeAnimation.AnimationListener, KeyPathElementContent {
    public final LayerHost layer;
    public final String name;
    public final ValueAnimation copies;
    public final ValueAnimation offset;
    public final TransformSet transform;
    public final DrawableHost drawableHost;
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    /**
     * Null until absorbContent runs, and set only once.
     */
    public ShapeGroup contents;

    public RepeaterContent(DrawableHost drawableHost, LayerHost layer, RepeaterProperties repeaterShape) {
        this.drawableHost = drawableHost;
        this.layer = layer;
        this.name = repeaterShape.getName();
        this.copies = (ValueAnimation) repeaterShape.getCopies().createAnimation();
        layer.addAnimation(this.copies);
        this.copies.addUpdateListener(this);
        this.offset = (ValueAnimation) repeaterShape.getOffset().createAnimation();
        layer.addAnimation(this.offset);
        this.offset.addUpdateListener(this);
        this.transform = repeaterShape.getTransform().createAnimation();
        this.transform.addToLayer(layer);
        this.transform.addListener(this);
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        this.contents.setContents(contentsBefore, contentsAfter);
    }

    @Override
    public void absorbContent(ListIterator<Content> iterator) {
        // A second call is ignored, so the group is taken from the first list seen.
        if (contents != null) {
            return;
        }

        // Moves back to this repeater, then takes every content before it as the repeated group.
        while (iterator.hasPrevious() && iterator.previous() != this) {
        }

        List<Content> absorbed = new ArrayList<>();

        // Every content before the repeater is removed from the caller's list, so it is drawn only
        // through the repeater. The walk runs backwards, so the reverse below restores list order.
        while (iterator.hasPrevious()) {
            absorbed.add((Content) iterator.previous());
            iterator.remove();
        }

        Collections.reverse(absorbed);
        this.contents = new ShapeGroup(drawableHost, layer, "Repeater", absorbed, null);
    }

    @Override
    public Path getPath() {
        Path contentPath = contents.getPath();
        path.reset();
        float copyCount = (Float) copies.getValue();
        float offsetValue = (Float) offset.getValue();

        // The count is truncated, so 3.7 copies gives indices 2, 1, 0, and a count below 1 gives
        // an empty path. Each index is shifted by the offset; with offset 0.5, copy 2 is placed at
        // 2.5.
        for (int copy = (int) copyCount - 1; copy >= 0; copy--) {
            matrix.set(transform.getRepeatMatrix((float) copy + offsetValue));
            path.addPath(contentPath, matrix);
        }

        return path;
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        contents.getBounds(outBounds, parentMatrix);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        ContentUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, ValueCallback<T> callback) {
        // Transform properties are tried first. Copies and offset are checked only when the
        // transform does not take the property, and any other property is ignored.
        if (transform.applyValueCallback(property, callback)) {
            return;
        }

        if (property == AnimatableProperty.REPEATER_COPIES) {
            this.copies.setValueCallback(callback);
        } else if (property == AnimatableProperty.REPEATER_OFFSET) {
            this.offset.setValueCallback(callback);
        }
    }

    @Override
    public void onValueChanged() {
        drawableHost.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int alpha) {
        float copyCount = (Float) copies.getValue();
        float offsetValue = (Float) offset.getValue();
        // Opacities are percentages turned into fractions, so 100 becomes 1.0.
        float startOpacity = (Float) transform.startOpacity.getValue() / 100.0F;
        float endOpacity = (Float) transform.endOpacity.getValue() / 100.0F;

        for (int copy = (int) copyCount - 1; copy >= 0; copy--) {
            // The shared matrix restarts from the parent for every copy, so copies do not pile up
            // each other's transforms.
            matrix.set(parentMatrix);
            Matrix copyMatrix = matrix;
            TransformSet transformSet = transform;
            float copyIndex = (float) copy;
            copyMatrix.preConcat(transformSet.getRepeatMatrix(copyIndex + offsetValue));
            // The blend fraction is index over count. With 4 copies it runs 0.75, 0.5, 0.25, 0
            // from the first drawn copy to the last, and the result scales the incoming alpha.
            float opacity = ContentUtils.lerp(startOpacity, endOpacity, copyIndex / copyCount);
            contents.draw(canvas, matrix, (int) (opacity * (float) alpha));
        }
    }
}
