/*
 * Binds each entry of the static VpowerData.list, a list of string-keyed maps, to a grid cell
 * showing background and logo images, name, description, WeChat id and view count. Tapping a cell
 * opens WebViewActivity with the entry's vurl. Cells are recycled through the ViewHolder stored as
 * the view's tag.
 */
package com.mirorix.uniona.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.util.DensityUtils;
import com.mirorix.uniona.util.ScreenUtils;

class MyGridViewAdapter extends BaseAdapter {
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public MyGridViewAdapter(Context context) {
		super();
		this.context = context;
		// Half the screen width less 15 dp in pixels; e.g. a 1080 px screen with dp2px(15) = 45
		// gives 540 − 45 = 495.
		w = ScreenUtils.getScreenWidth(context)/2-DensityUtils.dp2px(15.0F);  
	}

	@Override
	public int getCount() {
		return VpowerData.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map; data is read from VpowerData.list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	int w=0;
	int h=0;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.gridview_vpower,
					parent, false);
			holder.bg = (ImageView) convertView.findViewById(R.id.imageView_card_bg);
			holder.pic = (ImageView) convertView.findViewById(R.id.imageView_pic);
			holder.name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.desc = (TextView) convertView.findViewById(R.id.textView_info);
			holder.wechat = (TextView) convertView.findViewById(R.id.textView_wechat);
			holder.views = (TextView) convertView.findViewById(R.id.textView_views);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		imageLoader.displayImage(VpowerData.list.get(position).get("vbg"),
				holder.bg);
		// The logo URL is the stored vlogo value with a _50 suffix appended.
		imageLoader.displayImage(VpowerData.list.get(position).get("vlogo")+"_50",
				holder.pic);
		holder.name.setText(VpowerData.list.get(position).get("vname"));
		holder.desc.setText(VpowerData.list.get(position).get("vdesc"));
		holder.wechat.setText("微信号："+VpowerData.list.get(position).get("vweixin"));
		holder.views.setText(VpowerData.list.get(position).get("view_count"));
		// Set on every bind, not only on inflate, because a recycled view must open the entry at
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("url", VpowerData.list.get(position).get("vurl"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the six views found once at inflate time, so rebinding skips findViewById.
	 */
	static class ViewHolder{
		ImageView bg;
		ImageView pic;
		TextView name;
		TextView desc;
		TextView wechat;
		TextView views;
	}

}
