package com.mirorix.uniona.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid with header and footer rows that the wholesale page uses, from the served
 * in.srain.cube grid-view-with-header-footer library, under the name the app's code uses.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
