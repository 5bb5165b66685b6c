/*
 * Groups animated drawing contents under one optional transform, so a set of shapes can be drawn,
 * measured, turned into a path and found by key path as one node. The constructor builds child
 * contents from the model items, takes the first transform item, and gives each iterator-aware
 * child an iterator over the child list. Drawing, bounds and path calls walk the children from
 * last to first and fold the group transform into a shared scratch matrix first. Transform changes
 * invalidate the owning drawable so it redraws.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class ContentGroup implements DrawingContent, PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
    /**
     * Scratch matrix reused by getBounds, draw and getPath; its value only holds within a single
     * call.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Path returned by getPath; it is reset and refilled on every call, so an earlier result
     * changes on the next call.
     */
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public final String name;
    public final Drawable drawable;
    public ArrayList contentsCache;
    public final List<ContentNode> contents;
    public TransformAnimator transform;

    public ContentGroup(Drawable drawable, AnimationLayer layer, ContentGroupModel contentGroupModel) {
        this(drawable, layer, contentGroupModel.getName(), createContents(drawable, layer, contentGroupModel.getItems()), findTransform(contentGroupModel.getItems()));
    }

    public ContentGroup(Drawable drawable, AnimationLayer layer, String name, ArrayList contents, AnimatableTransform animatableTransform) {
        this.name = name;
        this.drawable = drawable;
        this.contents = contents;
        // With a transform, its animations join the layer and this group listens for changes;
        // without one, transform stays null and later methods skip the transform step.
        if (animatableTransform != null) {
            this.transform = animatableTransform.createTransform();
            this.transform.addAnimationsToLayer(layer);
            this.transform.addListener(this);
        }

        // Iterator-aware children are gathered back to front and then visited back to front again,
        // so setIterator runs in the children's original order; each gets its own iterator placed
        // after the last child.
        ArrayList iteratorContents = new ArrayList();
        for (int i = contents.size() - 1; i >= 0; --i) {
            ContentNode content = (ContentNode) contents.get(i);
            if (content instanceof IteratorAware) {
                iteratorContents.add((IteratorAware) content);
            }
        }

        for (int i = iteratorContents.size() - 1; i >= 0; --i) {
            ((IteratorAware) iteratorContents.get(i)).setIterator(contents.listIterator(contents.size()));
        }
    }

    /**
     * Returns the first item that is an AnimatableTransform, or null when there is none or the
     * list is empty.
     */
    public static AnimatableTransform findTransform(List<ContentModel> contentModels) {
        for (int i = 0; i < contentModels.size(); ++i) {
            ContentModel content = (ContentModel) contentModels.get(i);
            if (content instanceof AnimatableTransform) {
                return (AnimatableTransform) content;
            }
        }

        return null;
    }

    /**
     * Items whose toContent returns null are dropped, so the content list can be shorter than the
     * model list and indices need not match.
     */
    public static ArrayList createContents(Drawable drawable, AnimationLayer layer, List contentModels) {
        ArrayList contents = new ArrayList(contentModels.size());
        for (int i = 0; i < contentModels.size(); ++i) {
            ContentModel cm = (ContentModel) contentModels.get(i);
            ContentNode content = cm.toContent(drawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }

        return contents;
    }

    @Override
    public final void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public final void getBounds(RectF rectF, Matrix matrix) {
        this.matrix.set(matrix);
        if (this.transform != null) {
            this.matrix.preConcat(this.transform.getMatrix());
        }

        this.bounds.set(0.0F, 0.0F, 0.0F, 0.0F);

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            ContentNode content = (ContentNode) this.contents.get(i);
            if (content instanceof DrawingContent) {
                DrawingContent drawingContent = (DrawingContent) content;
                drawingContent.getBounds(this.bounds, this.matrix);
                // The caller's rect grows into the union of child boxes, and an empty rect is
                // replaced outright so a zero start does not pin the union to the origin; boxes
                // (0,0,10,10) then (5,5,20,8) give (0,0,20,10).
                if (rectF.isEmpty()) {
                    rectF.set(this.bounds);
                } else {
                    rectF.set(Math.min(rectF.left, this.bounds.left), Math.min(rectF.top, this.bounds.top), Math.max(rectF.right, this.bounds.right), Math.max(rectF.bottom, this.bounds.bottom));
                }
            }
        }

    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, int parentAlpha) {
        this.matrix.set(matrix);
        if (this.transform != null) {
            this.matrix.preConcat(this.transform.getMatrix());
            int opacity = ((Integer) this.transform.opacity.getValue()).intValue();
            // Opacity is a percentage that scales the parent alpha; the divide and multiply by 255
            // cancel out. For example opacity 50 with parentAlpha 200 gives 0.5 × 200 = 100.
            parentAlpha = (int) (opacity / 100.0F * parentAlpha / 255.0F * 255.0F);
        }
        Matrix m = this.matrix;

        // Later children are drawn first, so earlier contents paint on top.
        for (int i = this.contents.size() - 1; i >= 0; --i) {
            ContentNode content = (ContentNode) contents.get(i);
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).draw(canvas, m, parentAlpha);
            }
        }

    }

    @Override
    public final void setContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter) {

        // Each child, visited last to first, gets contentsBefore plus the children already visited
        // as its before list, and the children at lower indices as its after list.
        int size = contentsBefore.size();
        int i = size + this.contents.size();
        ArrayList<ContentNode> newContents = new ArrayList<>(i);

        newContents.addAll(contentsBefore);

        for (i = this.contents.size() - 1; i >= 0; --i) {
            ContentNode content = (ContentNode) this.contents.get(i);
            content.setContents(newContents, this.contents.subList(0, i));
            newContents.add(content);
        }
    }

    @Override
    public final Path getPath() {
        // Unlike draw and getBounds, the path uses only the group's own transform, never a parent
        // matrix; each PathContent child's path is added through it.
        this.matrix.reset();
        if (this.transform != null) {
            this.matrix.set(this.transform.getMatrix());
        }
        this.path.reset();

        for (int i = this.contents.size() - 1; i >= 0; --i) {
            ContentNode content = (ContentNode) this.contents.get(i);
            if (content instanceof PathContent) {
                this.path.addPath(((PathContent) content).getPath(), this.matrix);
            }
        }

        return this.path;
    }

    @Override
    public final <T> void addValueCallback(T property, ValueCallback<T> callback) {
        if (this.transform != null) {
            this.transform.applyValueCallback(property, callback);
        }

    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        // Groups named __container add no key of their own and never stop the descent, so they
        // stay invisible in key paths.
        if (keyPath.matches(depth, this.name)) {
            if (!"__container".equals(this.name)) {
                KeyPath newPartialKeyPath = new KeyPath(currentPartialKeyPath);
                newPartialKeyPath.keys.add(this.name);
                // When the key path ends at this group, a copy pointing at this group is added to
                // the accumulator as a match.
                if (keyPath.fullyResolvesTo(depth, this.name)) {
                    KeyPath resolvedKeyPath = new KeyPath(newPartialKeyPath);
                    resolvedKeyPath.resolvedElement = this;
                    accumulator.add(resolvedKeyPath);
                }
                currentPartialKeyPath = newPartialKeyPath;
            }

            // 已到末级且不是通配符时，不再向子元素传递
            if (!this.name.equals("__container") && depth >= keyPath.keys.size() - 1 && !keyPath.keys.get(depth).equals("**")) {
                return;
            }

            // Children are searched in list order at the depth the key path advances to past this
            // name.
            int newDepth = keyPath.incrementDepthBy(depth, this.name) + depth;

            for (int i = 0; i < this.contents.size(); ++i) {
                ContentNode content = (ContentNode) this.contents.get(i);
                if (content instanceof KeyPathElement) {
                    ((KeyPathElement) content).resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
                }
            }
        }

    }

    @Override
    public final String getName() {
        return this.name;
    }
}
