/*
 * Grid adapter for wholesale items built from string maps: picture, name, special price, the old
 * price with a line through it, and the minimum order quantity. Cells are recycled through a
 * ViewHolder in the view's tag, and the strike-through is set once when a cell is inflated.
 */
package com.mirorix.uniona.adpter;

import android.content.Context;
import android.graphics.Paint;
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
 * 特供(批发)GridView适配器: one cell per item map of TegongData (pic, name, oldprice, price, num).
 */
public class HuoGridViewBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller, who must call notifyDataSetChanged after changing it.
	 */
	private List<HashMap<String, String>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HuoGridViewBaseAdapter(Context context, List<HashMap<String, String>> list) {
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
		if (convertView == null) {
			// Inflated only when there is no recycled cell.
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_huo_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.imageView_tegong_item);
			holder.name = (TextView) convertView.findViewById(R.id.textView_tegong_name);
			holder.price = (TextView) convertView.findViewById(R.id.textView_tegong_price);
			holder.oldprice = (TextView) convertView.findViewById(R.id.textView_tegong_oldprice);
			holder.num = (TextView) convertView.findViewById(R.id.textView_num);
			// Set once per inflated TextView; the paint keeps the flags when the cell is reused.
			// setFlags replaces all paint flags, so anti-alias is passed again together with
			// strike-through.
			holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		// Loaded asynchronously by the shared ImageLoader.
		imageLoader.displayImage(map.get("pic"), holder.pic);
		holder.name.setText(map.get("name"));
		// Price "25" shows as "特供价：￥25" and oldprice "40" as a struck-out "￥40".
		holder.price.setText("特供价：￥" + map.get("price"));
		holder.oldprice.setText("￥" + map.get("oldprice"));
		// num "10" reads "10件起订".
		holder.num.setText(map.get("num") + "件起订");
		return convertView;
	}

	private static class ViewHolder {
		ImageView pic;
		TextView name, price, oldprice, num;
	}
}
