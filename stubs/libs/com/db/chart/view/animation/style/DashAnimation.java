/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: a set drawn as a
 * dashed line (the stand-in draws the dashes still).
 */
package com.db.chart.view.animation.style;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

public class DashAnimation {
    public PathEffect effect() {
        return new DashPathEffect(new float[]{10, 10}, 0);
    }
}
