/*
 * A handler runnable turns one page and reposts itself every interval ms until the view is
 * detached. The turn's animation length is scaled by putting FactorScroller in place of
 * ViewPager's private scroller by reflection. The runnable raises the factor only around its own
 * setCurrentItem call, so swipes keep normal speed.
 */
package com.mirorix.uniona.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval ms once startAutoScroll is called; the
 * page-turn animation is slowed by the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 3000;
	private double autoScrollFactor = 1;
	private FactorScroller scroller;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself even with no adapter or a single page, so turning begins once pages arrive.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				scroller.factor = autoScrollFactor;
				setCurrentItem(getCurrentItem() + 1, true);
				scroller.factor = 1;
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// The stock sInterpolator is reused so the replacement scroller eases as the original
			// does.
			scroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			// The fallback only keeps scroller non-null for the runnable; it is not installed in
			// the pager, so the factor then has no effect.
			scroller = new FactorScroller(context, null);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	public void startAutoScroll() {
		// Removing first keeps repeated calls from running two loops at once.
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	static class FactorScroller extends Scroller {
		double factor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A factor of 3 makes a 200 ms scroll last 600 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
