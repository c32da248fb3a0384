/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: where axis labels go.
 */
package com.db.chart.view;

public class AxisController {
    public enum LabelPosition { NONE, OUTSIDE, INSIDE }
}
