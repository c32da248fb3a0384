/*
 * Banner pager that repeats a fixed list of ImageViews without end. Page p shows image p % size,
 * and each ImageView is moved into the pager's container when its page is created.
 */
package com.mirorix.uniona.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页广告轮播适配器：页数不限，第 position 页显示第 position % size 张图
 */
public class MainActPagerAdapter extends PagerAdapter {
	private List<ImageView> imageViews;

	public MainActPagerAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		// With 3 images the pager reports Integer.MAX_VALUE pages, and page 7 shows image 7 % 3 =
		// 1; an empty list gives 0 pages, so no modulo by zero is reached.
		return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are reused, not created: every page with the same remainder shares one ImageView.
		ImageView imageView = imageViews.get(position % imageViews.size());
		// With few images one view can still sit at a neighbour page.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
