/*
 * Binds the order list that OrderData holds for one tab into rows showing picture, name, date,
 * price, quantity, total and recipient. The tab is fixed per adapter and chooses both the data and
 * the send button's behaviour. The detail button on every row, and the send button on tab 0, open
 * WebViewActivity with a URL that ApiData builds from the order's id. On other tabs the send
 * button is hidden.
 */
package com.mirorix.uniona.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.OrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单管理ListView适配器
 */
public class OrderListViewAdapter extends BaseAdapter {

	/**
	 * Passed to OrderData.getList. It also decides whether the send button opens a page (0) or is
	 * hidden.
	 */
	private int currentTab;

	private Context context;

	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private ImageLoader imageLoader;

	public OrderListViewAdapter(Context context, int currentTab) {
		this.context = context;
		this.currentTab = currentTab;

		imageLoader = ImageLoader.getInstance();

		// Replaces the empty initial list, so getCount and getView read only the tab's data.
		list = OrderData.getList(currentTab);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the order map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Discarded when convertView is recycled; the holder stored in the view's tag is used
		// instead.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_ordermanager, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.date = (TextView) convertView.findViewById(R.id.textView_date);
			holder.price = (TextView) convertView.findViewById(R.id.textView_price);
			holder.num = (TextView) convertView.findViewById(R.id.textView_num);
			holder.sum = (TextView) convertView.findViewById(R.id.textView_sum);
			holder.username = (TextView) convertView.findViewById(R.id.textView_username);
			holder.detail = (Button) convertView.findViewById(R.id.button_detail);
			holder.send = (Button) convertView.findViewById(R.id.button_send);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The picture address is used unchanged, without the "_200" suffix the store adapter adds.
		imageLoader.displayImage(list.get(position).get("pic"), holder.imageView);
		holder.name.setText(list.get(position).get("name"));
		holder.date.setText(list.get(position).get("adddate"));
		holder.price.setText("￥" + list.get(position).get("price"));
		holder.sum.setText("总计：" + list.get(position).get("fee"));
		holder.num.setText("数量：" + list.get(position).get("num"));
		holder.username.setText("收货人：" + list.get(position).get("username"));
		// Reattached on each bind so the captured position matches the row currently shown.
		holder.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				// The order id picks the page. WebViewActivity receives it under the "url" extra.
				intent.putExtra("url", ApiData.getOrderDetailUrl(list.get(position).get("id")));
				context.startActivity(intent);
			}
		});
		// currentTab never changes within an adapter, so every recycled row takes the same branch,
		// and a button hidden here is never needed visible in the same list.
		if (currentTab == 0) {
			holder.send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", ApiData.getSendGoodsHtmlUrl(list.get(position).get("id")));
					context.startActivity(intent);
				}
			});
		} else {
			holder.send.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's views in the view's tag so they are found only once, when the layout is
	 * inflated.
	 */
	private class ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView date;
		private TextView price;
		private TextView num;
		private TextView sum;
		private TextView username;
		private Button detail;
		private Button send;
	}
}
