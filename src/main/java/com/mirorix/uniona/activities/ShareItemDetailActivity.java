/*
 * Shows one item's detail page with a share action. onCreate asks the server for the item whose id
 * came in the intent, and only when the JSON arrives is it stored in ItemData. initView then binds
 * the widgets and setViewData fills them. The image pager, its row of position dots and the price
 * label all read that stored data. The spec selector reports choices back through OnChanged, which
 * rebuilds the sku string and price, and clicks on the store row, detail row, back, home and share
 * views all go through the single onClick.
 */
package com.mirorix.uniona.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.ItemData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.DensityUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;
import com.mirorix.uniona.view.ShopClassLinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareItemDetailActivity extends BaseSwipeBackActivity implements
		ShopClassLinearLayout.OnChangedListener, View.OnClickListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressWarnings("unused")
	private final String TAG = "Lee";

	/**
	 * Item id from the launching intent; stays 0 when the intent has no "itemId" extra, and is
	 * used for the detail request, the more-detail page and the share link.
	 */
	private int itemId = 0;

	private ViewPager viewPager;
	private TextView salesColumeTextView, shareNumTextView, discounTextView,
			priceTextView, itemNameTextView, storeNameTextView,
			detailTextView;
	private RelativeLayout toStoreLayout, detailLayout;
	private ImageView storeLogoImageView, backImageView, homeImageView;
	private LinearLayout classLayout;
	/**
	 * Page views for the pager, filled once in setViewData; both the adapter and the dot row size
	 * themselves from this list.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ShopClassLinearLayout sLayout;
	private Button shareButton;
	/**
	 * Comma-joined ids of the selected spec options, such as "5,12", built in OnChanged; starts
	 * empty and is first set from the selector's default in initView.
	 */
	private String sku = "";

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar is set only above JELLY_BEAN_MR2, that is from KITKAT on,
		// where the flag exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			// Status Bar
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_item_share);

		itemId = getIntent().getIntExtra("itemId", 0);

		// Widgets are not looked up here; initView runs from the response callback, so every view
		// field stays null until the item JSON has arrived.
		getJsonData();

	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.viewpage_images);

		// Makes the pager a square as wide as the display, e.g. 1080x1080 pixels on a
		// 1080-pixel-wide screen, so each picture gets a square slot.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		viewPager.setLayoutParams(params);

		salesColumeTextView = (TextView) findViewById(R.id.textView_buy_num);
		shareNumTextView = (TextView) findViewById(R.id.textView_share_num);
		discounTextView = (TextView) findViewById(R.id.textView_discount);
		priceTextView = (TextView) findViewById(R.id.textView_price);
		itemNameTextView = (TextView) findViewById(R.id.textView_item_name);

		toStoreLayout = (RelativeLayout) findViewById(R.id.layout_toStore);
		storeLogoImageView = (ImageView) findViewById(R.id.imageView_storeLogo);
		storeNameTextView = (TextView) findViewById(R.id.textView_store_name);

		classLayout = (LinearLayout) findViewById(R.id.layout_class);

		detailTextView = (TextView) findViewById(R.id.button_detail);
		detailLayout = (RelativeLayout) findViewById(R.id.layout_detail);

		// The spec selector is created only now, after the item JSON is stored, and it replaces
		// whatever children the placeholder layout held.
		sLayout = new ShopClassLinearLayout(this);
		sLayout.SetOnChangedListener(this);
		classLayout.removeAllViews();
		classLayout.addView(sLayout);
		
		shareButton = (Button) findViewById(R.id.button_share);
		shareButton.setOnClickListener(this);

		backImageView = (ImageView) findViewById(R.id.imageView_back);
		homeImageView = (ImageView) findViewById(R.id.imageView_home);
		
		backImageView.setOnClickListener(this);
		homeImageView.setOnClickListener(this);
		
		// When the selector cannot give a default sku, the whole spec area is hidden and sku keeps
		// its empty value.
		try {
			sku = sLayout.getDefaultSku();
		} catch (Exception e) {
			classLayout.setVisibility(View.GONE);
			Log.e(TAG, "Item_Sku_Exception");
		}
		
		// On the viewer's own item, the "to store" label and the detail arrow are hidden and both
		// rows get no click listener, so tapping them does nothing; setViewData shows the detail
		// text inline for this case instead.
		if (UserData.USER_ID.equals(ItemData.getItemInfo().get("userId"))) {
			findViewById(R.id.textView_toStore).setVisibility(View.GONE);
			findViewById(R.id.imageView_detail).setVisibility(View.GONE);
		} else {
			toStoreLayout.setOnClickListener(this);
			detailLayout.setOnClickListener(this);
		}
	}

	private void setViewData() {

		String url;
		// 设置产品图片
		for (int i = 0; i < ItemData.getItemPic().size(); i++) {
			ImageView imageView = new ImageView(getApplicationContext());

			url = ItemData.getItemPic().get(i).get("pic");
			imageLoader.displayImage(url, imageView);
			imageViews.add(imageView);
		}
		
		viewPager.setAdapter(new MyPagerAdapter(getApplicationContext(),
				this.imageViews));
		// Must follow the image loop, because the dots are counted from imageViews.
		initImgPoint();

		salesColumeTextView
				.setText("销量：" + ItemData.getItemInfo().get("sold_num"));
		shareNumTextView
				.setText("分享：" + ItemData.getItemInfo().get("share_num"));
		itemNameTextView.setText("" + ItemData.getItemInfo().get("name"));
		discounTextView.setText(getDiscount() + "折");
		storeNameTextView.setText(ItemData.getItemInfo().get("company") + "");
		imageLoader.displayImage(ItemData.getItemInfo().get("logo"),
				storeLogoImageView);

		if (UserData.USER_ID.equals(ItemData.getItemInfo().get("userId"))) {
			detailTextView
					.setText("商品详情：" + "\n\n" + ItemData.getItemInfo().get("detail"));
		}

		// Shows the price for the selector's default sku; any exception, such as missing sku data,
		// falls back to the item's base "price" field.
		try {
			priceTextView.setText("￥" + ItemData.getPrice(sLayout.getDefaultSku()));
		} catch (Exception e) {
			priceTextView.setText("￥" + ItemData.getItemInfo().get("price"));
		}
	}

	/**
	 * Returns the discount in tenths, as shown with "折": price times ten over the old price,
	 * rounded half up to one decimal. Price 45 and oldprice 60 give 450 / 60 = 7.5; price 33 and
	 * oldprice 70 give 4.714..., which rounds to 4.7.
	 */
	private double getDiscount() {

		double price = Double
				.parseDouble(ItemData.getItemInfo().get("price"));
		double oldPrice = Double.parseDouble(ItemData.getItemInfo().get(
				"oldprice"));
		BigDecimal discountBigDecimal = new BigDecimal((price * 10) / oldPrice);

		return discountBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

	}

	/**
	 * 从服务器获取JSON数据
	 */
	private void getJsonData() {

		RequestQueue mQueue = NetTools.getRequestQueue(this);
		// The success listener stores the JSON first, because initView and setViewData both read
		// ItemData; on failure only a message is shown and the views are never bound.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				ApiData.getItemDetailUrl(itemId), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						ItemData.setJsonObject(response);
						initView();
						setViewData();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(ShareItemDetailActivity.this,
								V.errorDecode(error));
					}
				});

		mQueue.add(jsonObjectRequest);
	}


	/**
	 * Rebuilds sku from the selector's groups: in each group, the option whose "select" is true
	 * supplies its "text" parsed as an int. The ids are sorted ascending and joined with commas,
	 * so selections 12 and 5 give "5,12"; a group with nothing selected leaves a 0 that sorts
	 * first, as in "0,5". The price label is then refreshed from the selector's default sku.
	 */
	@Override
	public void OnChanged(ArrayList<ArrayList<HashMap<String, Object>>> arr) {

		String selectString = "";
		int[] id = new int[arr.size()];

		for (int i = 0; i < arr.size(); i++) {
			for (int j = 0; j < arr.get(i).size(); j++) {
				if ((Boolean) arr.get(i).get(j).get("select")) {
					id[i] = Integer.parseInt((String) arr.get(i).get(j)
							.get("text"));
				}
			}
		}

		Arrays.sort(id);

		for (int i = 0; i < id.length; i++)
			selectString += "," + id[i];
		sku = selectString.substring(1);
		priceTextView.setText("￥" + ItemData.getPrice(sLayout.getDefaultSku()));
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// The store row passes the item's "userId" as the store id; the detail row opens this
		// item's more-detail page in a web view.
		switch (v.getId()) {
		case R.id.layout_toStore:
			intent = new Intent(this, StoreActivity.class);
			intent.putExtra("storeId", ItemData.getItemInfo().get(
					"userId"));
			startActivity(intent);
			break;

		case R.id.layout_detail:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ApiData.getItemDetailMoreUrl(itemId));

			startActivity(intent);
			break;
			
		case R.id.imageView_back:
			
			scrollToFinishActivity();
			
			break;
			
		case R.id.imageView_home:
			
			Activities.finish(MainActivity.class);
			
			break;
			
		case R.id.button_share:
			
			showShare(v);
			
			break;

		}

	}
	
	/**
	 * The share text names the item and its base price, the picture is the first item image, and
	 * the link carries the item id and the owner's user id.
	 */
	private void showShare(View v) {
		
		SharePopupWindow.getInstance(this)
		.setShareContent(
				"【新品推荐】"
				+ ItemData.getItemInfo().get("name")
				+ "仅需"+ ItemData.getItemInfo().get("price")+"元"
				+ ",欢迎进店选购下单",
				"哟，我在大V商店捡到的好货，还不错哦，朋友们也来看看吧。",
				"http://shop.example/platf/item/detail/"
						+ itemId
						+ "?unuid="
						+ ItemData.getItemInfo().get("userId"),
				ItemData.getItemPic().get(0)
						.get("pic")).show(v);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Drops the image loader's memory cache each time this screen starts.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Builds one 8 dp dot with 2 dp margins per picture, marks the first as selected and hides the
	 * row when there is a single picture; nothing is built for zero pictures. The page listener
	 * clears every dot and then marks the one at the new position.
	 */
	private void initImgPoint() {
		if (imageViews.size() > 0) {
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_imgPoint);
			linearLayout.removeAllViews();

			for (int i = 0; i < imageViews.size(); i++) {

				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.circle_normal);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(8), DensityUtils.dp2px(8));
				params.setMargins(DensityUtils.dp2px(2),DensityUtils.dp2px(2), DensityUtils.dp2px(2),DensityUtils.dp2px(2));
				textView.setLayoutParams(params);

				linearLayout.addView(textView);
			}

			linearLayout.getChildAt(0).setBackgroundResource(
					R.drawable.circle_selected);

			if (imageViews.size() == 1) {
				linearLayout.setVisibility(View.GONE);
			}

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					for (int i = 0; i < linearLayout.getChildCount(); i++) {
						linearLayout.getChildAt(i).setBackgroundResource(
								R.drawable.circle_normal);
					}
					linearLayout.getChildAt(position).setBackgroundResource(
							R.drawable.circle_selected);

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

	/**
	 * Pager adapter over a fixed list of prebuilt ImageViews; the count is taken once in the
	 * constructor, so later changes to the list are not reflected.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<ImageView> imageViews;
		Context context;
		int mCount;

		public MyPagerAdapter(Context context, List<ImageView> imageViews) {
			this.imageViews = imageViews;
			this.context = context;
			mCount = imageViews.size();
		}

		/**
		 * Pages are never removed from the pager, so instantiateItem may be asked again for a view
		 * that is already attached.
		 */
		@Override
		public void destroyItem(View collection, int position, Object object) {

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {

			return mCount;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Adding a view that already has a parent throws; the exception is ignored and the
			// same view is still returned, and isViewFromObject then matches it by identity.
			try {

				((ViewPager) collection).addView(imageViews.get(position), 0);
			} catch (Exception e) {
			}
			return (imageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;

		}
	}

}
