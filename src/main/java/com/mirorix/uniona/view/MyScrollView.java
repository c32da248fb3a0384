/*
 * Forwards each scroll change to one listener and then, in the same call, reports the top (y is 0)
 * or the bottom (y plus the view height reaches the child's measured height). Top is tested first,
 * so content no taller than the view reports only onTop.
 */
package com.mirorix.uniona.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each scroll, and when it reaches the top or the bottom.
 */
public class MyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
		if (y == 0) {
			onScrollListener.onTop();
		} else if (getChildCount() > 0 && y + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onScrollListener.onBottom();
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);

		void onTop();

		void onBottom();
	}
}
