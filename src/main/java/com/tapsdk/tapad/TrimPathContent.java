/*
 * Holds the animated start, end and offset of a path trim, registering all three with the layer
 * and relaying any change in them to its own listeners.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

public final class TrimPathContent implements ContentNode, BaseKeyframeAnimation.AnimationListener {
    public final ArrayList listeners = new ArrayList();
    public final int type;
    public final ValueAnimation startValue;
    public final ValueAnimation endValue;
    public final ValueAnimation offsetValue;

    public TrimPathContent(AnimationLayer layer, TrimPathModel trimPathModel) {
        this.type = trimPathModel.getType();
        this.startValue = (ValueAnimation) trimPathModel.getStart().createAnimation();
        this.endValue = (ValueAnimation) trimPathModel.getEnd().createAnimation();
        this.offsetValue = (ValueAnimation) trimPathModel.getOffset().createAnimation();
        layer.addAnimation(this.startValue);
        layer.addAnimation(this.endValue);
        layer.addAnimation(this.offsetValue);
        this.startValue.addUpdateListener(this);
        this.endValue.addUpdateListener(this);
        this.offsetValue.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        // Listeners are notified in list order; the size is read on each pass, so one added during
        // dispatch is also notified.
        int i = 0;
        while (i < listeners.size()) {
            ((BaseKeyframeAnimation.AnimationListener) listeners.get(i)).onValueChanged();
            i++;
        }
    }

    /**
     * Sibling contents are not used by this node.
     */
    @Override
    public final void setContents(List<ContentNode> contentsBefore, List<ContentNode> contentsAfter) {
    }


}
