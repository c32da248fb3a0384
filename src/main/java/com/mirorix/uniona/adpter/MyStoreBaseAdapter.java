/*
 * Lists store products, each with a price, a per-order commission, sales and an add-to-store
 * toggle. It also opens an item's detail page or share popup. Rows come from `StoreData` when the
 * adapter is built. `getView` binds them through a cached `ViewHolder` and attaches a `BtnClicked`
 * listener to the add and share buttons. Toggling add flips the label and the row's `isShared`
 * value at once, then sends the put or cancel request through `network`. Share calls `getUnidNet`
 * for a `un_id` and shows a `SharePopupWindow` with a link that carries it.
 */
package com.mirorix.uniona.adpter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.StoreData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreBaseAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The constructor replaces this empty initial list with `StoreData.getList()`.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private static class ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView price;
		private TextView yongjin;
		private TextView SalesVolume;
		private LinearLayout share;
		private LinearLayout add;
		private TextView addTextView;

	}

	public MyStoreBaseAdapter(Context context) {
		this.context = context;
		list = StoreData.getList();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but on a recycled view the one stored in the tag is
		// used instead.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_store, parent, false);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);

			holder.name = (TextView) convertView
					.findViewById(R.id.textView_name);

			holder.price = (TextView) convertView
					.findViewById(R.id.textView_price);

			holder.yongjin = (TextView) convertView
					.findViewById(R.id.textView_yongjin);

			holder.SalesVolume = (TextView) convertView
					.findViewById(R.id.textView_SalesVolume);

			holder.share = (LinearLayout) convertView
					.findViewById(R.id.layout_share);

			holder.add = (LinearLayout) convertView
					.findViewById(R.id.layout_add);

			holder.addTextView = (TextView) convertView
					.findViewById(R.id.textView_add);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(list.get(position).get("pic") + "_200",
				holder.imageView);
		holder.name.setText(list.get(position).get("name"));
		holder.price.setText("价格：￥" + list.get(position).get("price"));
		// `un_price` is divided by 100 for display, e.g. "1250" shows as 12.5. A non-numeric value
		// throws `NumberFormatException`.
		holder.yongjin.setText("每单佣金：￥"
				+ Float.parseFloat(list.get(position).get("un_price")) / 100);
		holder.SalesVolume.setText("销量：" + list.get(position).get("sold_num"));
		// "0" means the item is not in the store. Any other value shows the cancel label, and a
		// missing key throws on `toString`.
		if (list.get(position).get("isShared").toString().equals("0")) {
			holder.addTextView.setText("加入微店");
		} else {
			holder.addTextView.setText("取消加入微店");
		}
		
		holder.add.setOnClickListener(new BtnClicked(holder,position));
		holder.share.setOnClickListener(new BtnClicked(holder,position));
		// Tapping the row opens the detail screen with the id read from `StoreData.getList()` at
		// click time, not from `list`.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ShareItemDetailActivity.class);
				intent.putExtra("itemId", Integer.parseInt(StoreData.getList().get(position).get("id")));
				context.startActivity(intent);
				
			}
		});

		return convertView;
	}

	class BtnClicked implements View.OnClickListener {
		private ViewHolder holder;
		private int position;

		public BtnClicked(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_add:
				// The toggle direction is decided from the current label text, not from
				// `isShared`. The label and the map change before the server replies. A failed
				// reply only shows a toast, so the row keeps the new state.
				if (holder.addTextView.getText().toString().equals("取消加入微店")) {
					network(Integer.parseInt(list.get(position).get("id")),
							false);
					holder.addTextView.setText("加入微店");
					list.get(position).put("isShared", "0");
				} else {
					holder.addTextView.setText("取消加入微店");
					network(Integer.parseInt(list.get(position).get("id")),
							true);
					list.get(position).put("isShared", "1");
				}
				break;

			case R.id.layout_share:
				getUnidNet(position, v);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Works like the share flow in `ManagerAdapter`, but the detail link also ends with
	 * `&action=union`. The dialog is dismissed on every reply path and on network error.
	 */
	private void getUnidNet(final int position, final View v) {

		final ProgressDialog dialog = ProgressDialog.show(context, null,
				"正在生成分享链接...");

		String url = "https://mall.example/uniona/item/creat/"
				+ list.get(position).get("id") + "?fromapp=1&allusersession="
				+ UserData.getUSER_SESSION();

		RequestQueue queue = NetTools.getRequestQueue(context);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("error").equals("0")) {

								SharePopupWindow sharePopupWindow = SharePopupWindow
										.getInstance(context);
								sharePopupWindow
										.setShareContent(
												"【新品推荐】"
														+ list.get(position).get(
																"name")
														+ "仅需"
														+ list.get(position)
																.get("price")
														+ "元,欢迎进店选购下单！",
												"哟，我在大V商店捡到的好货，还不错哦，朋友们也来看看吧。",
												"http://mall.example/platf/item/detail/"
														+ list.get(position)
																.get("id")
														+ "?un="
														+ response.getJSONObject(
																"data").getInt(
																"un_id")+"&action=union",
												list.get(position).get("pic"));
								sharePopupWindow.show(v);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, V.errorDecode(error));
						dialog.dismiss();
					}
				});

		queue.add(request);
	}

	/**
	 * `isAdd` selects the `ApiData` URL. An add reply fails unless `error` is the string "0",
	 * while a cancel reply fails when `error` is boolean true.
	 */
	private void network(int id, final boolean isAdd) {
		String url = "";
		if (isAdd) {
			url = ApiData.getPutStoreUrl(id);
		} else {
			url = ApiData.getCancelPutStoreUrl(id);
		}
		RequestQueue queue = NetTools.getRequestQueue(context);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (isAdd) {
								if (!response.getString("error").equals("0")) {
									T.showShort(context, "添加失败");
								}
							} else {
								if (response.getBoolean("error")) {
									T.showShort(context, "取消失败");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(context, V.errorDecode(error));
					}
				});
		queue.add(request);

	}
}
