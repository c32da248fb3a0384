/*
 * Shows one item for purchase: onCreate reads the item id from the intent and requests its detail
 * JSON, and the views are bound and filled only when that response arrives, so every view field
 * stays null until then. The response is stored through ItemData's static setter, and setViewData,
 * OnChanged and onClick read item fields and per-SKU price and stock back through ItemData's
 * static getters. The sku field and the stock limit num change as the user picks options in
 * ShopClassLinearLayout. The plus and minus handlers keep the quantity in countTextView at 1 or
 * more and at num or less. The buy button posts itemId, sku and the quantity to the cart endpoint
 * and opens the returned cart page in WebViewActivity.
 */
package com.mirorix.uniona.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.ItemData;
import com.mirorix.uniona.util.DensityUtils;
import com.mirorix.uniona.util.L;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.ShopClassLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyItemDetailActivity extends BaseSwipeBackActivity
		implements ShopClassLinearLayout.OnChangedListener, View.OnClickListener {

	private ImageView backImageView, homeImageView;
	private TextView itemNameTextView, priceTextView, oldPriceTextView, itemNumTextView, shareNumTextView,
			salesColumeTextView, storeNameTextView, tip;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ViewPager viewPager;
	private ImageView storeLogoImageView;
	private final String TAG = "Lee";
	private LinearLayout classLayout;
	private RelativeLayout toStoreLayout, detailLayout;
	/**
	 * Read from the itemId intent extra, 0 if it is missing, and used for the detail request, the
	 * more-detail page and the cart post.
	 */
	private int itemId = 0;
	/**
	 * Filled once per successful load and shared with the pager adapter and the dot row, which
	 * both size themselves from it.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private Button buyBtn;
	private ShopClassLinearLayout sLayout;
	/**
	 * Selected SKU as sorted option ids joined by commas, sent as skuId to the cart; empty until
	 * the layout's default or a selection sets it.
	 */
	private String sku = "";
	/**
	 * Stock left for the current SKU, used as the upper bound for the quantity.
	 */
	private int num;
	private TextView minusTextView, countTextView, addTextView;

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag needs API 19, which is why onCreate carries
		// TargetApi(KITKAT).
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_item_buy);
		itemId = getIntent().getIntExtra("itemId", 0);
		// initView runs only in the response callback, so no click handler exists until the detail
		// load succeeds.
		getJsonData();

	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpage_images);
		// viewPager
		// 区域自定义为正方形
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The default display's width in pixels is used for both sides of the pager's layout
		// params.
		int w = manager.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
		viewPager.setLayoutParams(params);
		salesColumeTextView = (TextView) findViewById(R.id.textView_buy_num);
		shareNumTextView = (TextView) findViewById(R.id.textView_share_num);
		priceTextView = (TextView) findViewById(R.id.textView_price);
		oldPriceTextView = (TextView) findViewById(R.id.textView_oldPrice);
		itemNameTextView = (TextView) findViewById(R.id.textView_item_name);
		storeLogoImageView = (ImageView) findViewById(R.id.imageView_storeLogo);
		storeNameTextView = (TextView) findViewById(R.id.textView_store_name);
		classLayout = (LinearLayout) findViewById(R.id.layout_class);
		// A new option selector replaces whatever classLayout held, with this activity as its
		// OnChanged listener, so picking options updates sku, price and stock.
		sLayout = new ShopClassLinearLayout(this);
		sLayout.SetOnChangedListener(this);
		classLayout.removeAllViews();
		classLayout.addView(sLayout);
		tip = (TextView) findViewById(R.id.textView_tip);
		minusTextView = (TextView) findViewById(R.id.textView_minus);
		countTextView = (TextView) findViewById(R.id.textView_count);
		addTextView = (TextView) findViewById(R.id.textView_add);
		itemNumTextView = (TextView) findViewById(R.id.textView_itemNum);
		minusTextView.setOnClickListener(this);
		addTextView.setOnClickListener(this);
		detailLayout = (RelativeLayout) findViewById(R.id.layout_detail);
		detailLayout.setOnClickListener(this);
		toStoreLayout = (RelativeLayout) findViewById(R.id.layout_toStore);
		toStoreLayout.setOnClickListener(this);
		// If the default SKU cannot be read, sku keeps its previous value, which is empty on the
		// first load.
		try {
			sku = sLayout.getDefaultSku();
		} catch (Exception e) {
			Log.e(TAG, "Item_Sku_Exception");
		}
		buyBtn = (Button) findViewById(R.id.button_buy);
		buyBtn.setOnClickListener(this);
		backImageView = (ImageView) findViewById(R.id.imageView_back);
		homeImageView = (ImageView) findViewById(R.id.imageView_home);
		backImageView.setOnClickListener(this);
		homeImageView.setOnClickListener(this);
	}

	private void setViewData() {
		// 遍历图
		for (int i = 0; i < ItemData.getItemPic().size(); i++) {
			// One ImageView per picture, added to imageViews in picture order, so page i shows
			// picture i.
			ImageView imageView = new ImageView(getApplicationContext());
			imageLoader.displayImage(ItemData.getItemPic().get(i).get("pic"), imageView);
			imageViews.add(imageView);
		}
		viewPager.setAdapter(new MyPagerAdapter(getApplicationContext(), imageViews));
		initImgPoint();
		

		// Concatenating with an empty string turns a missing name into the text null instead of
		// throwing.
		itemNameTextView.setText("" + ItemData.getItemInfo().get("name"));
		// Price comes from the default SKU when ItemData can give it; any exception falls back to
		// the item-level price.
		try {
			priceTextView.setText("会员价：￥" + ItemData.getPrice(sLayout.getDefaultSku()));
		} catch (Exception e) {
			priceTextView.setText("会员价：￥" + ItemData.getItemInfo().get("price"));
		}
		tip.setText("订购" + ItemData.getItemInfo().get("wholesale_num") + "件及以上，即可享受特供价：￥"
				+ ItemData.getItemInfo().get("wholesale_price"));
		salesColumeTextView.setText("销量：" + ItemData.getItemInfo().get("sold_num"));
		shareNumTextView.setText("分享：" + ItemData.getItemInfo().get("share_num"));
		oldPriceTextView.setText("原价：￥" + ItemData.getItemInfo().get("oldprice"));
		// setFlags replaces all paint flags, so anti-aliasing is passed in again together with the
		// strike-through.
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		oldPriceTextView.getPaint().setAntiAlias(true);
		imageLoader.displayImage(ItemData.getItemInfo().get("logo"), storeLogoImageView);
		storeNameTextView.setText(ItemData.getItemInfo().get("company") + "");
		try {
			itemNumTextView.setText("剩余" + ItemData.getNum(sLayout.getDefaultSku()));
			// num parses the same per-SKU stock string shown above; if that lookup or parse
			// throws, both the label and num are redone from the item-level num.
			num = Integer.parseInt(ItemData.getNum(sLayout.getDefaultSku()));
		} catch (Exception e) {
			itemNumTextView.setText("剩余" + ItemData.getItemInfo().get("num"));
			num = Integer.parseInt(ItemData.getItemInfo().get("num"));
		}

	}
	
	private void getJsonData(){
		// 获取json
				RequestQueue mQueue = NetTools.getRequestQueue(this);
				// With a null request body, Volley sends this JsonObjectRequest as a GET.
				JsonObjectRequest request = new JsonObjectRequest(ApiData.getItemDetailUrl(itemId), null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The JSON must be stored first, because initView and setViewData
								// both read it back from ItemData.
								ItemData.setJsonObject(response);
								initView();
								setViewData();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								L.i(V.errorDecode(error));
							}
						});
				mQueue.add(request);
	}

	/**
	 * Serves the prebuilt image views by position; the page count is fixed when the adapter is
	 * made.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		Context context;
		public List<ImageView> imageViews;
		int mCount;

		public MyPagerAdapter(Context context, List<ImageView> imageViews) {
			this.imageViews = imageViews;
			this.context = context;
			mCount = imageViews.size();
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the view itself, so identity comparison matches a view to its
			// page.
			return view == object;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// destroyItem never removes views, so a page instantiated again may already have the
			// pager as its parent; the exception addView then throws is swallowed and the same
			// view is returned.
			try {
				((ViewPager) collection).addView(imageViews.get(position), 0);
			} catch (Exception e) {
			}
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {

		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * Rebuilds sku from the option groups: in each group the last entry whose select flag is true
	 * gives an int id parsed from its text. The ids are sorted and joined with commas, so picks 12
	 * and 5 give 5,12.
	 */
	@Override
	public void OnChanged(ArrayList<ArrayList<HashMap<String, Object>>> list) {
		String selectString = "";
		// A group with nothing selected leaves 0 in its slot, which then sorts to the front.
		int[] id = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).size(); j++) {
				if ((Boolean) list.get(i).get(j).get("select")) {
					id[i] = Integer.parseInt((String) list.get(i).get(j).get("text"));
				}
			}
		}
		Arrays.sort(id);
		for (int i = 0; i < id.length; i++) {
			selectString += "," + id[i];
		}
		// substring(1) drops the leading comma; with an empty list, selectString is empty and
		// substring(1) throws StringIndexOutOfBoundsException.
		sku = selectString.substring(1);
		// Price and stock are looked up by the layout's getDefaultSku, not by the sku string built
		// above.
		priceTextView.setText("会员价：￥" + ItemData.getPrice(sLayout.getDefaultSku()));
		itemNumTextView.setText("剩余" + ItemData.getNum(sLayout.getDefaultSku()));
		num = Integer.parseInt(ItemData.getNum(sLayout.getDefaultSku()));
		// A quantity above the new stock is lowered to num, so count 5 with num 3 shows 3;
		// otherwise the count is kept.
		countTextView.setText(
				Integer.parseInt(countTextView.getText().toString()) > num ? num + "" : countTextView.getText().toString());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The quantity is parsed on every click, whichever view was tapped, so the count text must
		// always hold an integer.
		int count = Integer.parseInt(countTextView.getText().toString());
		switch (v.getId()) {
		case R.id.button_buy:
			getCartId();//获取cartId
			break;
		case R.id.layout_toStore:
			intent.setClass(this, StoreActivity.class);
			// The item's userId is passed as the storeId extra.
			intent.putExtra("storeId", ItemData.getItemInfo().get("userId"));
			startActivity(intent);
			break;
		case R.id.layout_detail:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", ApiData.getItemDetailMoreUrl(itemId));
			intent.putExtra("title", "商品详情");
			startActivity(intent);
			break;

		case R.id.textView_minus:
			// Minus stops at 1: from 2 it shows 1, and from 1 nothing changes.
			if (count > 1) {
				countTextView.setText("" + (--count));
			}
			break;
		case R.id.textView_add:
			// Plus is capped at the stock: with num 4, a count of 3 becomes 4 and a count of 4
			// stays 4.
			countTextView.setText(count + 1 > num ? num + "" : "" + (count + 1));
			break;
		case R.id.imageView_back:
			scrollToFinishActivity();
			break;
		case R.id.imageView_home:
			Activities.finish(MainActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the cart insert as form fields. An error value of 0 in the JSON reply opens the cart
	 * page for the returned cartId; any other value shows the reply's msg.
	 */
	private void getCartId() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiData.getCartInsertUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST:" + response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("error") == 0) {
								Intent intent = new Intent(BuyItemDetailActivity.this, WebViewActivity.class);
								intent.putExtra("url", ApiData.getCartUrl(json.getString("cartId")));
								startActivity(intent);
							} else {
								T.showShort(BuyItemDetailActivity.this, json.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(BuyItemDetailActivity.this, V.errorDecode(error));
					}
				}) {
			// Volley calls getParams while it builds the request body, so sku and the quantity
			// text are read then, not when the request object is made.
			@Override
			protected Map<String, String> getParams() {
				// 封装post请求的参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("itemId", "" + itemId);
				map.put("skuId", sku);
				map.put("num", "" + countTextView.getText().toString());
				map.put("is_wholesale", "1");
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The image loader's memory cache is cleared each time the activity starts.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * Builds one 8dp dot per image with 2dp margins and marks the first one selected. On each page
	 * change it resets every dot and then highlights the dot at the new position.
	 */
	private void initImgPoint() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_imgPoint);
		layout.removeAllViews();
		for (int i = 0; i < imageViews.size(); i++) {
			TextView view = new TextView(this);
			view.setBackgroundResource(R.drawable.circle_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(8), DensityUtils.dp2px(8));
			params.setMargins(DensityUtils.dp2px(2), DensityUtils.dp2px(2), DensityUtils.dp2px(2), DensityUtils.dp2px(2));
			view.setLayoutParams(params);
			layout.addView(view);
		}
		// getChildAt(0) expects at least one picture; with none it returns null.
		layout.getChildAt(0).setBackgroundResource(R.drawable.circle_selected);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for(int i = 0; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setBackgroundResource(R.drawable.circle_normal);
				}
				layout.getChildAt(position).setBackgroundResource(R.drawable.circle_selected);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
}
