/*
 * A stand-in for the chart library com.db.chart (1.x), which can't be had here: dp to px.
 */
package com.db.chart;

import android.content.res.Resources;

public class Tools {
    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
