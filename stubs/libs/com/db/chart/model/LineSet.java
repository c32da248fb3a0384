/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: one line's points
 * (label and value) and how it is drawn.
 */
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

public class LineSet {
    public final List<String> labels = new ArrayList<>();
    public final List<Float> values = new ArrayList<>();
    public boolean dots;
    public int dotsColor, dotsStrokeColor, lineColor;
    public float dotsRadius, dotsStrokeThickness, lineThickness = 1;
    public int begin, end = -1;
    public int[] gradientColors;
    public float[] gradientPositions;

    public void addPoint(String label, float value) {
        labels.add(label);
        values.add(value);
    }

    public LineSet setDots(boolean dots) {
        this.dots = dots;
        return this;
    }

    public LineSet setDotsColor(int color) {
        dotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        dotsRadius = radius;
        return this;
    }

    public LineSet setDotsStrokeThickness(float thickness) {
        dotsStrokeThickness = thickness;
        return this;
    }

    public LineSet setDotsStrokeColor(int color) {
        dotsStrokeColor = color;
        return this;
    }

    public LineSet setLineColor(int color) {
        lineColor = color;
        return this;
    }

    public LineSet setLineThickness(float thickness) {
        lineThickness = thickness;
        return this;
    }

    /** The first point the line is drawn from. */
    public LineSet beginAt(int index) {
        begin = index;
        return this;
    }

    /** The point the line stops before. */
    public LineSet endAt(int index) {
        end = index;
        return this;
    }

    /** Fills the area under the line with these colours at these heights (0 top, 1 bottom). */
    public LineSet setGradientFill(int[] colors, float[] positions) {
        gradientColors = colors;
        gradientPositions = positions;
        return this;
    }
}
