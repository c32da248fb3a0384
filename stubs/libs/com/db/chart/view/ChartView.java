/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: a chart that keeps
 * its line sets, draws the grid, lines and dots on a Canvas between the axis bounds, reports a tap
 * on the nearest point to its OnEntryClickListener (any other tap is a plain click) and holds
 * tooltip views as children.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.style.DashAnimation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, which plays the entry animation on show() and moves the dashes after
 * animateSet(), this stub draws the chart in its final state at once: show() only marks the chart
 * visible and ignores the Animation it is given, and a DashAnimation only gives that set a still
 * dash pattern.
 */
public abstract class ChartView extends RelativeLayout {

    public enum GridType { FULL, VERTICAL, HORIZONTAL }

    private final List<LineSet> sets = new ArrayList<>();
    private final Map<Integer, DashAnimation> dashed = new HashMap<>();
    private OnEntryClickListener entryListener;
    private float borderSpacing;
    private GridType gridType;
    private Paint gridPaint;
    private boolean xAxis = true, yAxis = true;
    private AxisController.LabelPosition xLabels = AxisController.LabelPosition.OUTSIDE,
            yLabels = AxisController.LabelPosition.OUTSIDE;
    private int minValue, maxValue = 10, step = 2;
    private DecimalFormat labelsFormat = new DecimalFormat("#");
    private boolean shown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryListener = listener;
    }

    public void addData(LineSet set) {
        sets.add(set);
    }

    /** Drops the sets and hides the chart until show() is called again. */
    public void reset() {
        sets.clear();
        dashed.clear();
        shown = false;
        invalidate();
    }

    public ChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    public ChartView setGrid(GridType type, Paint paint) {
        gridType = type;
        gridPaint = paint;
        return this;
    }

    public ChartView setXAxis(boolean show) {
        xAxis = show;
        return this;
    }

    public ChartView setYAxis(boolean show) {
        yAxis = show;
        return this;
    }

    public ChartView setXLabels(AxisController.LabelPosition position) {
        xLabels = position;
        return this;
    }

    public ChartView setYLabels(AxisController.LabelPosition position) {
        yLabels = position;
        return this;
    }

    /** The Y axis runs from min to max with a grid line every step. */
    public ChartView setAxisBorderValues(int min, int max, int step) {
        minValue = min;
        maxValue = max;
        this.step = step;
        return this;
    }

    public ChartView setLabelsFormat(DecimalFormat format) {
        labelsFormat = format;
        return this;
    }

    public void show(Animation animation) {
        shown = true;
        invalidate();
    }

    public void animateSet(int index, DashAnimation animation) {
        dashed.put(index, animation);
        invalidate();
    }

    public void showTooltip(View tooltip) {
        addView(tooltip);
    }

    public void dismissTooltip(View tooltip) {
        removeView(tooltip);
    }

    private float textSize() {
        return Tools.fromDpToPx(10);
    }

    private float left() {
        return borderSpacing + (yLabels == AxisController.LabelPosition.OUTSIDE ? textSize() * 3 : 0);
    }

    private float right() {
        // leaves room for half of the last X label
        return getWidth() - borderSpacing - (xLabels == AxisController.LabelPosition.OUTSIDE ? textSize() * 1.5f : 0);
    }

    private float top() {
        return borderSpacing + textSize() / 2;
    }

    private float bottom() {
        return getHeight() - borderSpacing - (xLabels == AxisController.LabelPosition.OUTSIDE ? textSize() * 2 : 0);
    }

    private int count() {
        int n = 0;
        for (LineSet set : sets) n = Math.max(n, set.values.size());
        return n;
    }

    private float x(int i) {
        int n = count();
        return n <= 1 ? (left() + right()) / 2 : left() + (right() - left()) * i / (n - 1);
    }

    private float y(float value) {
        float range = maxValue - minValue;
        return bottom() - (bottom() - top()) * (value - minValue) / (range == 0 ? 1 : range);
    }

    private Rect pointRect(LineSet set, int i) {
        int r = (int) Math.max(set.dotsRadius, Tools.fromDpToPx(3));
        int cx = (int) x(i), cy = (int) y(set.values.get(i));
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || getWidth() == 0 || getHeight() == 0) return;
        paint.setTextSize(textSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        if (step > 0) {
            for (int v = minValue; v <= maxValue; v += step) {
                float y = y(v);
                if (gridPaint != null && gridType != GridType.VERTICAL) canvas.drawLine(left(), y, right(), y, gridPaint);
                if (yLabels != AxisController.LabelPosition.NONE) {
                    canvas.drawText(labelsFormat.format(v), borderSpacing, y + textSize() / 3, paint);
                }
            }
        }
        int n = count();
        for (int i = 0; i < n; i++) {
            if (gridPaint != null && gridType != GridType.HORIZONTAL) canvas.drawLine(x(i), top(), x(i), bottom(), gridPaint);
        }
        paint.setColor(Color.GRAY);
        if (xAxis) canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        if (yAxis) canvas.drawLine(left(), top(), left(), bottom(), paint);
        if (xLabels != AxisController.LabelPosition.NONE && !sets.isEmpty()) {
            List<String> labels = sets.get(0).labels;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < labels.size(); i++) canvas.drawText(labels.get(i), x(i), getHeight() - borderSpacing, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        for (int s = 0; s < sets.size(); s++) {
            LineSet set = sets.get(s);
            int end = set.end < 0 ? set.values.size() : Math.min(set.end, set.values.size());
            if (end - set.begin < 1) continue;
            Path line = new Path();
            for (int i = set.begin; i < end; i++) {
                if (i == set.begin) line.moveTo(x(i), y(set.values.get(i)));
                else line.lineTo(x(i), y(set.values.get(i)));
            }
            if (set.gradientColors != null) {
                Path fill = new Path(line);
                fill.lineTo(x(end - 1), bottom());
                fill.lineTo(x(set.begin), bottom());
                fill.close();
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setShader(new LinearGradient(0, top(), 0, bottom(), set.gradientColors, set.gradientPositions,
                        Shader.TileMode.CLAMP));
                canvas.drawPath(fill, fillPaint);
            }
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.lineColor);
            linePaint.setStrokeWidth(set.lineThickness);
            if (dashed.containsKey(s)) linePaint.setPathEffect(dashed.get(s).effect());
            canvas.drawPath(line, linePaint);
            if (set.dots) {
                for (int i = set.begin; i < end; i++) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.dotsColor);
                    canvas.drawCircle(x(i), y(set.values.get(i)), set.dotsRadius, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.dotsStrokeThickness);
                    paint.setColor(set.dotsStrokeColor);
                    canvas.drawCircle(x(i), y(set.values.get(i)), set.dotsRadius, paint);
                }
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /** A tap within the plot's height reports the point nearest to it across; a tap below or above it is a click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        if (shown && entryListener != null && !sets.isEmpty() && event.getY() >= top() - Tools.fromDpToPx(10)
                && event.getY() <= bottom() + Tools.fromDpToPx(10)) {
            int best = -1, bestSet = -1;
            for (int s = 0; s < sets.size(); s++) {
                for (int i = 0; i < sets.get(s).values.size(); i++) {
                    if (best < 0 || Math.abs(event.getX() - x(i)) < Math.abs(event.getX() - x(best))) {
                        best = i;
                        bestSet = s;
                    }
                }
            }
            if (best >= 0) {
                entryListener.onClick(bestSet, best, pointRect(sets.get(bestSet), best));
                return true;
            }
        }
        performClick();
        return true;
    }
}
