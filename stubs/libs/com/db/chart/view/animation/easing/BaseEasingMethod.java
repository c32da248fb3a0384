/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: an easing curve
 * (the stand-in shows charts at once, so it only names the curve).
 */
package com.db.chart.view.animation.easing;

public abstract class BaseEasingMethod {
}
