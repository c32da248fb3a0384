/*
 * Shows orders in four swipeable tabs, each an OrderFragment built with index 0 to 3, under a row
 * of four labels and a sliding underline. Tapping a label selects a page, selecting a page
 * recolors the labels, and scrolling moves the underline by changing its left margin. Labels and
 * fragments are matched by list index, so both lists must keep the same order and length.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {

	private TextView tabline;
	private int lineWidth;
	private int screenWidth;
	private ViewPager viewPager;
	private List<TextView> textViews = new ArrayList<TextView>();
	private List<Fragment> mLists;
	private FragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);
		initActionBar("订单查询");

		initView();
	}

	private void initView() {

		// Must run first: it sets tabline and screenWidth, which onPageScrolled reads once the
		// pager is live.
		initTabline();

		textViews.add((TextView) findViewById(R.id.textView_notsend));
		textViews.add((TextView) findViewById(R.id.textView_notpay));
		textViews.add((TextView) findViewById(R.id.textView_send));
		textViews.add((TextView) findViewById(R.id.textView_complete));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPagerSet();
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setOnClickListener(this);
		}
	}

	private void viewPagerSet() {

		mLists = new ArrayList<Fragment>();

		Fragment fragment1 = new OrderFragment(0);
		Fragment fragment2 = new OrderFragment(1);
		Fragment fragment3 = new OrderFragment(2);
		Fragment fragment4 = new OrderFragment(3);

		mLists.add(fragment1);
		mLists.add(fragment2);
		mLists.add(fragment3);
		mLists.add(fragment4);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {

				return mLists.size();
			}

			@Override
			public Fragment getItem(int position) {

				return mLists.get(position);
			}
		};

		viewPager.setAdapter(mAdapter);
		// With four pages, a limit of 3 keeps every fragment alive, so switching tabs does not
		// recreate them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				// Alpha is |(|position| - 1)|: the centred page at 0 is opaque, a page half off
				// screen at ±0.5 is half transparent, and a neighbour at ±1 is invisible.
				float normalizedposition = Math.abs(Math.abs(position) - 1);
				page.setAlpha(normalizedposition);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the selected label gets main_color; every other label is reset to black.
				for (int i = 0; i < mLists.size(); i++) {
					if (i == position) {
						textViews.get(i).setTextColor(
								getResources().getColor(R.color.main_color));
					} else {
						textViews.get(i).setTextColor(
								getResources().getColor(R.color.black));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int px) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline.getLayoutParams();
				// Integer division happens before the float offset multiply. On a 1080 px screen
				// the base is 1080/30 = 36 and a tab step is 1080/4 = 270, so position 1 at offset
				// 0.5 gives 36 + 135 + 270 = 441 px.
				lp.leftMargin = (int) (screenWidth / 30 + screenWidth
						/ mLists.size() * offset + screenWidth / mLists.size()
						* position);
				tabline.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initTabline() {
		tabline = (TextView) findViewById(R.id.textView_tabline);
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dMetrics = new DisplayMetrics();
		display.getMetrics(dMetrics);
		screenWidth = dMetrics.widthPixels;
		// The underline is a fifth of the screen, narrower than a quarter-width tab; for example,
		// 216 px on a 1080 px screen.
		lineWidth = screenWidth / 5;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline.getLayoutParams();
		lp.width = lineWidth;
		tabline.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		// Each label id maps to the page whose index matches that label's place in textViews.
		switch (v.getId()) {
		case R.id.textView_notsend:
			viewPager.setCurrentItem(0);
			break;
		case R.id.textView_notpay:
			viewPager.setCurrentItem(1);
			break;
		case R.id.textView_send:
			viewPager.setCurrentItem(2);
			break;
		case R.id.textView_complete:
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activities.remove(this);
	}
}
