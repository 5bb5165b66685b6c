/*
 * Produces the outline of a rounded rectangle from three animations owned by a shape layer: center
 * position, size and corner radius. The outline is rebuilt only after one of them changes. The
 * constructor registers all three with the layer and listens to them; onValueChanged resets a flag
 * and invalidates the drawable, so getPath builds a fresh path on its next call. setContents picks
 * up a preceding trim path of type 1, which is applied to the finished outline.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class RoundedRectangleContent implements BaseKeyframeAnimation.AnimationListener, KeyPathElementContent, PathContent {

    public final Path path = new Path();
    public final RectF rect = new RectF();
    public final String contentName;
    public final BaseKeyframeAnimation<?, PointF> position;
    public final PointKeyframeAnimation rectangle;
    public final ValueAnimation roundedCorner;
    public TrimPathContent trimPath;
    /**
     * True once getPath has built the current path, and getPath returns the cached path unchanged
     * while it is true; any animation change sets it back to false.
     */
    public boolean pathDirty;
    public final Drawable lottieDrawable;

    public RoundedRectangleContent(Drawable lottieDrawable, AnimationLayer layer, RectangleShape rectShape) {
        this.contentName = rectShape.getName();
        this.lottieDrawable = lottieDrawable;

        this.position = rectShape.getPosition().createAnimation();

        this.rectangle = (PointKeyframeAnimation) rectShape.getSize().createAnimation();
        this.roundedCorner = (ValueAnimation) rectShape.getCornerRadius().createAnimation();

        layer.addAnimation(this.position);
        layer.addAnimation(this.rectangle);
        layer.addAnimation(this.roundedCorner);

        this.position.addUpdateListener(this);
        this.rectangle.addUpdateListener(this);
        this.roundedCorner.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        // Resetting the flag forces getPath to rebuild on its next call, and invalidating the
        // drawable requests a redraw.
        pathDirty = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public final <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
    }

    @Override
    public final void resolveKeyPath(
            KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        KeyPathHelper.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public final void setContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter) {
        // Only the contents before this one are searched. Each TrimPathContent of type 1 found
        // here is stored, so the last match wins, and this object joins its listeners so it is
        // notified of trim changes.
        for (int i = 0; i < contentsBefore.size(); i++) {
            ContentNode content = (ContentNode) contentsBefore.get(i);
            if (content instanceof TrimPathContent) {
                TrimPathContent trimPath = (TrimPathContent) content;
                if (trimPath.type == 1) {
                    this.trimPath = trimPath;
                    trimPath.listeners.add(this);
                }
            }
        }
    }

    @Override
    public final Path getPath() {
        if (pathDirty) {
            return path;
        }
        path.reset();

        // The size animation gives the full width and height; halving them lets each edge be
        // placed relative to the center position.
        PointF size = (PointF) rectangle.getCurrentValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        BaseKeyframeAnimation cornerRadiusAnimation = roundedCorner;
        float radius;
        if (cornerRadiusAnimation == null) {
            radius = 0;
        } else {
            radius = (Float) cornerRadiusAnimation.getCurrentValue();
        }
        // The radius is clamped to the shorter half side so opposite arcs cannot overlap. For
        // example, a 100 by 40 rectangle with radius 30 is drawn with radius 20, which makes the
        // short sides fully round.
        float radiusLimit = Math.min(halfWidth, halfHeight);
        if (radius > radiusLimit) {
            radius = radiusLimit;
        }

        PointF position = this.position.getCurrentValue();

        // The outline starts on the right edge just below the top corner and runs clockwise in
        // screen coordinates, where y grows downward: right edge, bottom, left edge, then top.
        path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
        path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
        if (radius > 0) {
            // Each corner arc is drawn in a square of side 2 times the radius, tucked into that
            // corner; with radius 0 the arcs are skipped and the lines meet at sharp corners.
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y + halfHeight - 2 * radius,
                    position.x + halfWidth,
                    position.y + halfHeight);
            // 第1象限にかかる楕円（１/４）の輪郭を適用
            path.arcTo(rect, 0, 90, false);
        }
        path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y + halfHeight - 2 * radius,
                    position.x - halfWidth + 2 * radius,
                    position.y + halfHeight);
            // 第2象限にかかる楕円（１/４）の輪郭を適用
            path.arcTo(rect, 90, 90, false);
        }
        path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y - halfHeight,
                    position.x - halfWidth + 2 * radius,
                    position.y - halfHeight + 2 * radius);
            // 第3象限にかかる楕円（１/４）の輪郭を適用
            path.arcTo(rect, 180, 90, false);
        }
        path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y - halfHeight,
                    position.x + halfWidth,
                    position.y - halfHeight + 2 * radius);
            // 第4象限にかかる楕円（１/４）の輪郭を適用
            path.arcTo(rect, 270, 90, false);
        }
        // close joins the last arc back to the starting point on the right edge.
        path.close();

        // Trimming is applied to the finished outline; trimPath stays null until setContents finds
        // one.
        PathUtils.applyTrimPath(path, trimPath);

        // Marked as built, so later calls reuse this path until an animation reports a change.
        pathDirty = true;
        return path;
    }

    @Override
    public final String getName() {
        return contentName;
    }
}
