/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: how a chart enters.
 * The stand-in keeps the settings; it shows the chart at once.
 */
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class Animation {
    public int alpha = -1;
    public BaseEasingMethod easing;
    public float overlapFactor = 1, startX = -1, startY;
    public int[] overlapOrder;

    public Animation setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Animation setEasing(BaseEasingMethod easing) {
        this.easing = easing;
        return this;
    }

    public Animation setOverlap(float factor, int[] order) {
        overlapFactor = factor;
        overlapOrder = order;
        return this;
    }

    public Animation setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        return this;
    }
}
