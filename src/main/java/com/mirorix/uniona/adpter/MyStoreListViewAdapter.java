/*
 * Shows product rows from one of two lists in MyStoreData: the one-argument constructor uses the
 * goods list with action 0, and the two-argument constructor uses the share list with the given
 * action. Each row has two tappable areas. The first sends an off-shelf request (action 0) or a
 * delete request (otherwise), then removes the row from the adapter's list at once and posts a
 * refresh event. The second opens the share popup, either directly (action 0) or, for action 1,
 * after a server call returns the id that goes into the share link.
 */
package com.mirorix.uniona.adpter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.MyStoreData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺和我的分享ListView适配器
 *
 */
public class MyStoreListViewAdapter extends BaseAdapter {

	/**
	 * 0 selects the store layout and the off-shelf operation. Any other value selects the share
	 * layout and the delete operation. Only 1 also fills the commission text and fetches a share
	 * link.
	 */
	private int action = 0;

	private Context context;

	/**
	 * Replaced in both constructors, so rows and removals work on the list object that MyStoreData
	 * returned.
	 */
	private List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	private ImageLoader imageLoader;

	public MyStoreListViewAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();

		lists = MyStoreData.getMyGoodList();
	}

	public MyStoreListViewAdapter(Context context, int action) {
		this.context = context;
		this.action = action;
		imageLoader = ImageLoader.getInstance();

		lists = MyStoreData.getMyShareList();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the row's map; rows are read straight from lists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call; when a view is recycled it is swapped for the
		// tagged one.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			if (action == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_mystore, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_myshare, parent, false);
				holder.yongjin = (TextView) convertView.findViewById(R.id.textView_yongjin);
			}
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.price = (TextView) convertView.findViewById(R.id.textView_price);
			holder.shareCount = (TextView) convertView.findViewById(R.id.textView_sharenum);
			holder.salesVolume = (TextView) convertView.findViewById(R.id.textView_salesVolume);
			holder.menu1 = (LinearLayout) convertView.findViewById(R.id.layout_menu1);
			holder.menu2 = (LinearLayout) convertView.findViewById(R.id.layout_menu2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Appends "_200" to the stored picture address, so "x.jpg" is requested as "x.jpg_200".
		imageLoader.displayImage(lists.get(position).get("pic") + "_200", holder.imageView);
		holder.name.setText(lists.get(position).get("name"));
		holder.price.setText("￥" + lists.get(position).get("price"));
		holder.shareCount.setText(lists.get(position).get("share_num"));
		holder.salesVolume.setText("销量 ：" + lists.get(position).get("sold_num"));
		if (action == 1) {
			holder.yongjin.setText("佣金比例：" + lists.get(position).get("un_per") + "%");
		}

		// New listeners are set on every bind so that a recycled row's menus act on its current
		// position, not the one it was first built for.
		MenuClicked menuClicked1 = new MenuClicked(position);
		holder.menu1.setOnClickListener(menuClicked1);
		MenuClicked menuClicked2 = new MenuClicked(position);
		holder.menu2.setOnClickListener(menuClicked2);

		return convertView;
	}

	class MenuClicked implements View.OnClickListener {
		private int position;
		private String url;

		public MenuClicked(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_menu1:
				if (action == 0) {
					network(0, position);
				} else {
					network(1, position);
				}

				// network has already read this row's id synchronously, so removing the row here
				// does not change which item the request targets. The row disappears whatever the
				// server later answers; a failure only shows a toast.
				lists.remove(position);
				notifyDataSetChanged();
				EventBus.getDefault().post(new RefreshActionEvent("mystoreNotify"));
				break;
			case R.id.layout_menu2:
				if (action == 0) {
					SharePopupWindow.getInstance(context).setShareContent("【新品推荐】" + lists.get(position).get("name") + "仅需" + lists.get(position).get("price") + "元，欢迎进店选购下单!",
							"哟，我在好物小铺捡到的好货，还不错哦，朋友们也来看看吧。",
							"http://shop.storefront.example/uniona/mystore/item/" + lists.get(position).get("id"),
							lists.get(position).get("pic")).show(v);
				} else if (action == 1) {
					// A share link in share mode needs an id that only the server returns, so the
					// popup opens in the response callback.
					getUnidNet(position, v);
				}
				break;
			default:
				break;

			}

		}
	}

	static class ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView price;
		private TextView shareCount;
		private TextView yongjin;
		private TextView salesVolume;
		private LinearLayout menu1;
		private LinearLayout menu2;
	}

	// 删除商品或者下架
	private void network(int action, int position) {
		// Throws NumberFormatException if the row's id is not an integer.
		final int id = Integer.parseInt(lists.get(position).get("id"));

		// Overwritten below for actions 0 and 1, the only values onClick passes.
		String url = "https://shop.storefront.example/uniona/mystore/operateItem/" + 441 + "/del";
		// This parameter shadows the field: 0 builds the off URL, 1 builds the del URL, each
		// carrying the user session.
		if (action == 0) {
			url = "https://shop.storefront.example/uniona/mystore/operateItem/" + id + "/off?allusersession=" + UserData.getUSER_SESSION();
		} else if (action == 1) {
			url = "https://shop.storefront.example/uniona/mystore/operateItem/" + id + "/del?allusersession=" + UserData.getUSER_SESSION();
		}

		RequestQueue mQueue = NetTools.getRequestQueue(context);

		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					// A true boolean "error" means failure. A missing or non-boolean key throws
					// JSONException, which is only logged.
					if (json.getBoolean("error")) {
						T.showShort(context, "操作失败，请刷新重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast text comes from V.errorDecode applied to the Volley error.
				T.showShort(context, V.errorDecode(error));
			}
		});

		mQueue.add(request);
	}

	// 获取分享商品链接
	private void getUnidNet(final int position, final View v) {
		// Shown before the request and dismissed in both the success and the error listener.
		final ProgressDialog dialog = ProgressDialog.show(context, null, "正在生成分享链接...");

		String url = "https://shop.storefront.example/uniona/item/creat/" + lists.get(position).get("id") + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION();

		RequestQueue mQueue = NetTools.getRequestQueue(context);

		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					// Here "error" is read as a string and must equal "0". The link then adds
					// data.un_id as the un parameter, e.g. un_id 7 gives "?un=7&action=union".
					if (json.getString("error").equals("0")) {
						SharePopupWindow.getInstance(context).setShareContent("【新品推荐】" + lists.get(position).get("name") + "仅需" + lists.get(position).get("price") + "元，欢迎进店选购下单!",
								"哟，我在好物小铺捡到的好货，还不错哦，朋友们也来看看吧。",
								"http://shop.storefront.example/platf/item/detail/" + lists.get(position).get("id") + "?un=" + json.getJSONObject("data").getInt("un_id") + "&action=union",
								lists.get(position).get("pic")).show(v);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the dialog also closes when parsing fails or
				// "error" is not "0"; in those cases no popup or message appears.
				dialog.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(context, V.errorDecode(error));
				dialog.dismiss();
			}
		});

		mQueue.add(request);
	}

}
