/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: told of a tap on a point.
 */
package com.db.chart.listener;

import android.graphics.Rect;

public interface OnEntryClickListener {
    void onClick(int setIndex, int entryIndex, Rect rect);
}
