/*
 * Shows a store page: a header with the store's logo and totals above a paged list of its items. A
 * pull-to-refresh, and one automatic refresh shortly after creation, load page 1 and rebuild the
 * adapter and header. Reaching the list bottom while idle loads the next page and appends it
 * through StoreData. The fields page, refreshing and allLoad are shared between the scroll
 * listener and the request callbacks: refreshing blocks a second load while one is running, and
 * allLoad stops requests once a short page has come back.
 */
package com.mirorix.uniona.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.adpter.MyStoreBaseAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.StoreData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends BaseSwipeBackActivity implements AbsListView.OnScrollListener  {

	private String storeId;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private MyStoreBaseAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	
	private ListView listView;
	private View listViewHeader,listViewFooter;
	private TextView titleTextView;
	private LinearLayout backLayout;
	@SuppressWarnings("unused")
	private final String TAG ="Lee";
	
	/**
	 * Number of the last page requested; it is stepped back when a later page fails, so the next
	 * bottom scroll asks for that page again.
	 */
	private int page = 1;
	private boolean refreshing = false;
	/**
	 * Set once a page returns fewer than 10 entries, and reset by each page-1 load.
	 */
	private boolean allLoad = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		
		storeId = getIntent().getStringExtra("storeId");
		
		initView();
		
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		
		backLayout = (LinearLayout) findViewById(R.id.layout_title);
		titleTextView = (TextView) findViewById(R.id.textView_title);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreActivity.this.finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listView_store);
		listViewHeader = LayoutInflater.from(this).inflate(
				R.layout.list_store_header, null, false);
		listView.addHeaderView(listViewHeader);
		
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listView.addFooterView(listViewFooter);
		
		listView.setOnScrollListener(this);
		
		//刷新组件设置
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				allLoad = false;
				mSwipeLayout.setRefreshing(true);
				page = 1;
				network(page);
			}
		});
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);

		// Runs the same steps as a pull-to-refresh 300 ms after setup, so the first load also
		// shows the spinner.
		mSwipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				allLoad = false;
				mSwipeLayout.setRefreshing(true);
				page = 1;
				network(page);
			}
		}, 300);
		
	}
	
	/**
	 * The parameter shadows the field, so the callbacks write StoreActivity.this.page when they
	 * change the counter. The page number is appended directly to the store URL.
	 */
	private void network(final int page) {

		// After the last page no request is sent; the footer only switches to the no-more text and
		// hides its progress bar.
		if(allLoad){
			((TextView)listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
			((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
		}else{
			refreshing = true;
			RequestQueue mQueue = NetTools.getRequestQueue(this);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getStoreUrl(storeId) + page, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							
							try {
								// Fewer than 10 entries means this is the last page; if page 1 is
								// already short, the footer is removed because there is nothing
								// more to load.
								if (response.getJSONObject("lists").getJSONArray(
										"list").length() < 10 ) {
									allLoad = true;
									if(page == 1){
										listView.removeFooterView(listViewFooter);
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							
							// Page 1 replaces StoreData and builds a new adapter and header; later
							// pages are added to StoreData and the existing adapter is notified.
							if (page == 1) {
								StoreData.setJsonObject(response,true);
								adapterSet();
							} else {
								StoreData.setJsonObject(response,false);
								adapter.notifyDataSetChanged();
								
								// A short later page also steps the shared counter back by one.
								try {
									if (response.getJSONObject("lists").getJSONArray(
											"list").length() < 10) {
										StoreActivity.this.page--;
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							refreshing = false;
							
							// The spinner stops 300 ms after a response.
							mSwipeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									mSwipeLayout.setRefreshing(false);
								}
							}, 300);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							T.showShort(StoreActivity.this,
									V.errorDecode(error));
							if(page == 1){
							    mSwipeLayout.postDelayed(new Runnable() {
	                                @Override
	                                public void run() {
	                                    mSwipeLayout.setRefreshing(false);
	                                }
	                            }, 300);
							}
							// A failed later page rolls the counter back, so the same page is
							// retried on the next bottom scroll; a failed first page only stops
							// the spinner.
							if(page>1){
								StoreActivity.this.page--;
							}
							refreshing = false;

						}
					});

			mQueue.add(jsonObjectRequest);
		}
	}
	
	
	/**
	 * Reads StoreData's store info, so it runs only from adapterSet after page 1 has been stored;
	 * the store name also becomes the screen title.
	 */
	private void initStoreHeaderView() {
		ImageView logoImageView;
		TextView viewTotal, // 浏览量
		storeName, // 企业名
		allSold, // 总销量
		monthSold, // 月销量
		itemTotal, // 总商品
		collectTotal; // 总收藏

		logoImageView = (ImageView) listViewHeader.findViewById(R.id.imageView_logo);
		storeName = (TextView) listViewHeader.findViewById(R.id.textView_storeName);
		viewTotal = (TextView) listViewHeader.findViewById(R.id.textView_views);
		allSold = (TextView) listViewHeader.findViewById(R.id.textView_total);
		monthSold = (TextView) listViewHeader.findViewById(R.id.textView_month);
		itemTotal = (TextView) listViewHeader.findViewById(R.id.textView_count);
		collectTotal = (TextView) listViewHeader
				.findViewById(R.id.textView_collect);
		HashMap<String, String> map = StoreData.getStoreInfo();
		imageLoader.displayImage(map.get("logo"),logoImageView);
		titleTextView.setText(map.get("storeName"));
		storeName.setText(map.get("storeName"));
		viewTotal.setText("浏览：" + map.get("viewTotal"));
		allSold.setText(map.get("allSold") + "\n" + "总销量");
		monthSold.setText(map.get("monthSold") + "\n" + "月销量");
		itemTotal.setText(map.get("itemTotal") + "\n" + "总商品");
		collectTotal.setText(map.get("collectTotal") + "\n" + "总收藏");
	}
	 
	
	private void adapterSet(){
		adapter = new MyStoreBaseAdapter(this);
		listView.setAdapter(adapter);
		initStoreHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

		// 空闲状态
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume(); // 继续加载图片

			// getCount includes the header and footer, so this fires when the footer row is
			// visible, e.g. count 12 for 10 items with last visible position 11. The refreshing
			// check keeps a second request from starting while one is in flight.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& !refreshing) {
				++page;
				network(page);
			}
			break;
		default:
			// Image loading pauses during any fling or touch scroll and resumes once the list is
			// idle.
			ImageLoader.getInstance().pause(); // 暂停加载
			break;
		}
	}
}
