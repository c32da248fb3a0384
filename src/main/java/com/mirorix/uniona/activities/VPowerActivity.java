/*
 * Shows a paged grid of cards and fetches the next page whenever the grid is scrolled to its end.
 * net(page) loads one page. Page 1 rebuilds VpowerData.list, creates the adapter and only then
 * registers this activity as the scroll listener; later pages append to the list and refresh the
 * adapter. isLoading keeps scroll events from starting overlapping requests. allLoad becomes true
 * once a page returns fewer than 10 entries. The share button shares the list's first entry.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.etsy.android.grid.StaggeredGridView;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.L;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class VPowerActivity extends BaseSwipeBackActivity implements AbsListView.OnScrollListener {

	
	private MyGridViewAdapter adapter;
	private LinearLayout creatLayout;
	private LinearLayout shareLayout;
	private StaggeredGridView mGridView;
	/**
	 * Set by onScroll before a request starts and cleared by either callback; once allLoad is
	 * true, onScroll still sets it but starts no request, so from then on scroll events do
	 * nothing.
	 */
	private boolean isLoading = false;
	private boolean allLoad = false;
	/**
	 * Current page number; net's parameter of the same name shadows it inside the callbacks.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vpower);
		initActionBar("微商力量");
		
		mGridView = (StaggeredGridView) findViewById(R.id.gridView);
		creatLayout = (LinearLayout) findViewById(R.id.layout_creat);
		shareLayout = (LinearLayout) findViewById(R.id.layout_share);

		creatLayout.setOnClickListener(new BtnClicked());
		shareLayout.setOnClickListener(new BtnClicked());
		if (!allLoad) {
			net(page);
		}
	}

	
	private void net(final int page) {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				ApiData.getVpowerUrl(page), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// A short page is taken as the last one: 7 entries on page 3 sets
							// allLoad and ends paging.
							if (response.getJSONArray("list").length() < 10) {
								allLoad = true;
							}

							if (page == 1) {
								VpowerData.setCards(response, true);
								adapter = new MyGridViewAdapter(VPowerActivity.this);
								mGridView.setAdapter(adapter);
								// Attaching the listener only after page 1 arrives keeps onScroll
								// from asking for page 2 before an adapter exists.
								mGridView.setOnScrollListener(VPowerActivity.this);
							} else {
								VpowerData.setCards(response, false);
								adapter.notifyDataSetChanged();
							}
							isLoading = false;
						} catch (JSONException e) {
							isLoading = false;
							e.printStackTrace();
						}
					}
				},

				new Response.ErrorListener() {
					// The field is reached through VPowerActivity.this because the parameter
					// shadows it: a failed page 3 leaves the field at 2, so the next ++page
					// requests 3 again.
					@Override
					public void onErrorResponse(VolleyError error) {
						// the page is asked for again at the next scroll to the bottom
						VPowerActivity.this.page = page - 1;
						isLoading = false;
						T.showShort(VPowerActivity.this, V.errorDecode(error));
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑到列表底部时加载下一页
		if (!isLoading) {
			// Example: first visible 12, 8 visible, 20 in total gives 20 >= 20, so the next page
			// is requested.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen >= totalItemCount) {
				L.i("onScroll lastInScreen - so load more");
				isLoading = true;
				if (!allLoad) {
					net(++page);
				}
			}
		}
	}

	class BtnClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_creat:
				Intent intent = new Intent(VPowerActivity.this,
						CardCreateActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_share:
				if (adapter == null) { // this screen's first page has not arrived yet
					break;
				}
				// Index 0 is the "this" record that setCards puts first when page 1 is loaded.
				SharePopupWindow
						.getInstance(VPowerActivity.this)
						.setShareContent(
								"亲，你不点击就后悔，"
										+ VpowerData.list.get(0).get("vname") + "的商店",
								VpowerData.list.get(0).get("vdesc"),
								"http://v.example/allcard?uid="+VpowerData.list.get(0).get("uid")+"&type=1",
								VpowerData.list.get(0).get("vlogo")).show(v);
				break;
			default:
				break;
			}

		}

	}
}
