/*
 * Fixed home menu grid. Three arrays line up by index: the label, the icon and the activity that a
 * tap opens. The cell at position p shows names[p] and icons[p] and starts activities[p]. Each
 * cell's click listener is set again on every getView, so a recycled cell always opens the page
 * for the position it now shows.
 */
package com.mirorix.uniona.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.DataActivity;
import com.mirorix.uniona.activities.MarketingCenterActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyCardActivity;
import com.mirorix.uniona.activities.MyStoreActivity;
import com.mirorix.uniona.activities.OrderActivity;
import com.mirorix.uniona.activities.VPowerActivity;

/**
 * 首页菜单GridView适配器：每格一个图标和名字，点击打开对应页面
 */
public class MainActGridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Seven labels; names.length sets the cell count, so icons and activities must have at least
	 * as many entries in the same order.
	 */
	private final String[] names = {"我的商店", "订单查询", "数据统计", "微商力量", "我的名片", "营销中心", "个人设置"};
	private final int[] icons = {R.drawable.home_icon_shop, R.drawable.home_icon_order, R.drawable.home_icon_data,
			R.drawable.home_icon_spread, R.drawable.home_icon_share, R.drawable.home_icon_marketing, R.drawable.home_icon_setting};
	private final Class<?>[] activities = {MyStoreActivity.class, OrderActivity.class, DataActivity.class,
			VPowerActivity.class, MyCardActivity.class, MarketingCenterActivity.class, MeActivity.class};

	public MainActGridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// There is no item object; the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only inflate when nothing is recycled; the two children are looked up on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_main_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.textView_name)).setText(names[position]);
		// Rebound on each call because a recycled cell may have served another position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final so the listener captures the index this cell was bound to.
				context.startActivity(new Intent(context, activities[position]));
			}
		});
		return convertView;
	}
}
