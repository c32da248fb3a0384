/*
 * Adapter that turns a list of string maps into brand rows: a logo loaded through the shared
 * ImageLoader, the company name, a commission percentage and an item count. Row views are recycled
 * with a ViewHolder kept in each view's tag, so child lookups happen once per inflated row.
 */
package com.mirorix.uniona.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;

import java.util.HashMap;
import java.util.List;

/**
 * 品牌ListView适配器: one row per store map of BrandData (logo, company, un_all_per, item_count).
 */
public class BrandListViewBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; callers that change this list must call notifyDataSetChanged so the
	 * ListView sees the new size.
	 */
	private List<HashMap<String, String>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public BrandListViewBaseAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate only when there is no recycled row; the holder saved in the tag skips the
		// findViewById calls on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_brand_item, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.imageView_logo);
			holder.company = (TextView) convertView.findViewById(R.id.textView_company);
			holder.yongjin = (TextView) convertView.findViewById(R.id.textView_yongjin);
			holder.count = (TextView) convertView.findViewById(R.id.textView_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		// The image loads asynchronously into the holder's ImageView, which may be a recycled one
		// that still shows an older logo.
		imageLoader.displayImage(map.get("logo"), holder.logo);
		holder.company.setText(map.get("company"));
		// For un_all_per "15" the text is "佣金比例：15%".
		holder.yongjin.setText("佣金比例：" + map.get("un_all_per") + "%");
		// For item_count "8" the text is "商品：8件".
		holder.count.setText("商品：" + map.get("item_count") + "件");
		return convertView;
	}

	private static class ViewHolder {
		ImageView logo;
		TextView company, yongjin, count;
	}
}
