/*
 * Adapter for goods rows built from string maps: a picture loaded through ImageLoader, the name,
 * the price, the commission in yuan and the number sold. Rows are recycled, with a ViewHolder in
 * the view's tag holding the five child views, so only a newly inflated row does lookups.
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
 * 分销商品ListView适配器: one row per goods map of GoodsData (pic, name, price, un_price, sold_num).
 */
public class GoodsListViewBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so the caller's later edits show up after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GoodsListViewBaseAdapter(Context context, List<HashMap<String, String>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder stored only when ListView has nothing to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_goods_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.price = (TextView) convertView.findViewById(R.id.textView_price);
			holder.yongjin = (TextView) convertView.findViewById(R.id.textView_yongjin);
			holder.salesVolume = (TextView) convertView.findViewById(R.id.textView_salesVolume);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		// Loaded asynchronously; on a reused row the ImageLoader handles the switch to the new
		// URL.
		imageLoader.displayImage(map.get("pic"), holder.imageView);
		holder.name.setText(map.get("name"));
		// Price "39.9" shows as "￥39.9"; un_price is shown the same way after the commission
		// label.
		holder.price.setText("￥" + map.get("price"));
		holder.yongjin.setText("佣金：￥" + map.get("un_price"));
		// sold_num is shown as it arrives, for example "销量：120".
		holder.salesVolume.setText("销量：" + map.get("sold_num"));
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView name, price, yongjin, salesVolume;
	}
}
