/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: quintic ease-out.
 */
package com.db.chart.view.animation.easing.quint;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class QuintEaseOut extends BaseEasingMethod {
}
