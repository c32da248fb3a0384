/*
 * Shows a seller's products for one management tab as list rows and runs each row's menu actions
 * against the mall server. The constructor loads the rows for `currentTab` from `ManagerData`.
 * `getView` fills a cached `ViewHolder` and sets menu labels and visibility by tab. It also
 * attaches a `MenuClicked` listener bound to the row position. A click either opens
 * `ShangjiaActivity`, sends an off/on/delete request through `network`, or fetches a share id
 * through `getUnidNet`. A successful off/on/delete reply calls `listChange`, which drops that row
 * from `list` and refreshes the list view.
 */
package com.mirorix.uniona.adpter;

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
import com.mirorix.uniona.data.ManagerData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.photo.ShangjiaActivity;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.TimeUtils;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAdapter extends BaseAdapter {
	/**
	 * Action codes go from `MenuClicked` into `network`, where they pick the URL suffix (off, on,
	 * del). The callback then passes the same code on to `listChange`.
	 */
	private static final int OFF_STORE_ACTION = 1;
	private static final int ON_STORE_ACTION = 2;
	private static final int DEL_ACTION = 3;
	private Context context;
	/**
	 * The click and layout branches only handle tabs 0, 1 and 2. Tab 0 is for items on sale, tab 1
	 * for items off sale, and tab 2 uses delete and share.
	 */
	private int currentTab;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The constructor replaces this empty initial list with the rows from `ManagerData`.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public ManagerAdapter(Context context, int currentTab) {
		this.context = context;
		this.currentTab = currentTab;
		list = ManagerData.getList(currentTab);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position, not the row map, so callers that need row data must index `list`
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but on a recycled view it is replaced by the holder
		// stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_manager, parent, false);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.name = (TextView) convertView
					.findViewById(R.id.textView_name);

			holder.date = (TextView) convertView
					.findViewById(R.id.textView_date);

			holder.price = (TextView) convertView
					.findViewById(R.id.textView_price);

			holder.yongjin = (TextView) convertView
					.findViewById(R.id.textView_yongjin);

			holder.num = (TextView) convertView
					.findViewById(R.id.textView_stock);

			holder.buyCount = (TextView) convertView
					.findViewById(R.id.textView_SalesVolume);

			holder.menu1 = (LinearLayout) convertView
					.findViewById(R.id.layou_menu1);

			holder.menu2 = (LinearLayout) convertView
					.findViewById(R.id.layou_menu2);

			holder.menu3 = (LinearLayout) convertView
					.findViewById(R.id.layou_menu3);

			holder.menu1Image = (ImageView) convertView
					.findViewById(R.id.imageView_menu1Img);

			holder.menu2Image = (ImageView) convertView
					.findViewById(R.id.imageView_menu2Img);

			holder.menu1text = (TextView) convertView
					.findViewById(R.id.textView_menu1text);

			holder.menu2text = (TextView) convertView
					.findViewById(R.id.textView_menu2text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL is the `pic` value with `_200` appended, e.g. `.../a.jpg` becomes
		// `.../a.jpg_200`.
		imageLoader.displayImage(list.get(position).get("pic") + "_200",
				holder.imageView);
		holder.name.setText(list.get(position).get("name"));
		// `addtime` must be an integer string; a null or non-numeric value makes `parseInt` throw
		// while binding the row.
		holder.date.setText(TimeUtils.getTime(Integer.parseInt(list
				.get(position).get("addtime"))));
		holder.price.setText("￥" + list.get(position).get("price"));
		holder.yongjin.setText("佣金比例：" + list.get(position).get("un_per"));
		holder.num.setText("库存：" + list.get(position).get("num"));
		holder.buyCount.setText("销量：" + list.get(position).get("sold_num"));

		// Tab 0 sets no labels or icons here, so its menus keep whatever the layout defines.
		if (currentTab == 1) {
			holder.menu2text.setText("上架");
			holder.menu2Image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.productmanangermant_onstore));
		}

		if (currentTab == 2) {
			holder.menu1text.setText("删除");
			holder.menu1Image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.productmanangermant_delete));

			holder.menu2text.setText("分享");
			holder.menu2Image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.productmanangermant_share));
		}

		// On tabs 1 and 2 the third menu and its divider are hidden, so on tab 0 sharing is
		// reached through menu3.
		if (currentTab >= 1) {
			holder.menu3.setVisibility(View.GONE);
			convertView.findViewById(R.id.textView_line).setVisibility(
					View.GONE);
		}

		// Listeners are rebuilt on every bind so that a recycled row always carries its current
		// position.
		holder.menu1.setOnClickListener(new MenuClicked(holder, position));
		holder.menu2.setOnClickListener(new MenuClicked(holder, position));
		holder.menu3.setOnClickListener(new MenuClicked(holder, position));

		return convertView;
	}

	class MenuClicked implements View.OnClickListener {
		private ViewHolder holder;
		private int position;

		public MenuClicked(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Menu1 deletes on tab 2; on any other tab it opens `ShangjiaActivity` with the row's
			// numeric id.
			case R.id.layou_menu1:
				if (currentTab == 2) {
					network(DEL_ACTION, position);
				} else {
					Intent intent = new Intent(context,
							ShangjiaActivity.class);
					intent.putExtra("id", Integer.parseInt(list.get(position)
							.get("id")));
					context.startActivity(intent);
				}
				break;

			// Menu2 takes an item off sale on tab 0, puts it on sale on tab 1, and shares it on
			// tab 2.
			case R.id.layou_menu2:
				if (currentTab == 0) {
					network(OFF_STORE_ACTION, position);
				} else if (currentTab == 1) {
					network(ON_STORE_ACTION, position);
				} else if (currentTab == 2) {
					getUnidNet(position, v);
				}
				break;

			case R.id.layou_menu3:
				if (currentTab == 0) {
					getUnidNet(position, v);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Shows a modal progress dialog, then asks the server for the row's `un_id`. On success it
	 * opens the share popup with a detail link built from the item id and that `un_id`.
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
							// Here `error` is compared as the string "0". On any other value no
							// popup appears, but the dialog is still dismissed below, as it is
							// after a caught `JSONException`.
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
																"un_id"),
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
	 * The row map is captured by reference so the callback removes that same map even if positions
	 * shift while the request is pending.
	 */
	private void network(final int action, int position) {
		int id = Integer.parseInt(list.get(position).get("id"));
		final HashMap<String, String> item = list.get(position);
		// If `action` matches none of the three codes, an empty URL is queued.
		String url = "";
		if (action == OFF_STORE_ACTION) {
			url = "https://mall.example/uniona/mystore/operateItem/" + id
					+ "/off?allusersession=" + UserData.getUSER_SESSION();
		} else if (action == ON_STORE_ACTION) {
			url = "https://mall.example/uniona/mystore/operateItem/" + id
					+ "/on?allusersession=" + UserData.getUSER_SESSION();
		} else if (action == DEL_ACTION) {
			url = "https://mall.example/uniona/mystore/operateItem/" + id
					+ "/del?allusersession=" + UserData.getUSER_SESSION();
		}
		RequestQueue queue = NetTools.getRequestQueue(context);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// For this endpoint `error` is read as a boolean, unlike the string
							// check used for sharing.
							if (!response.getBoolean("error")) {
								T.showShort(context, "操作成功");
								listChange(action, item);
							} else {
								T.showShort(context, "操作失败");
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

	/**
	 * Each of the three actions removes the row, because the item no longer belongs to the current
	 * tab. `remove(Object)` uses map equality, so it removes the first map with equal contents.
	 */
	private void listChange(int action, HashMap<String, String> item) {
		switch (action) {
		case OFF_STORE_ACTION:
			list.remove(item);
			notifyDataSetChanged();
			break;
		case ON_STORE_ACTION:
			list.remove(item);
			notifyDataSetChanged();
			break;
		case DEL_ACTION:
			list.remove(item);
			notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Caches the row's views so `findViewById` runs only when a row is first inflated. Menu3 has
	 * no icon or label fields because only its click and visibility are used.
	 */
	static class ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView date;
		private TextView price;
		private TextView yongjin;
		private TextView num;
		private TextView buyCount;

		private LinearLayout menu1;
		private LinearLayout menu2;
		private LinearLayout menu3;

		private ImageView menu1Image;
		private ImageView menu2Image;

		private TextView menu1text;
		private TextView menu2text;
	}
}
