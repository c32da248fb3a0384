/*
 * Shows the message list in pages: a delayed automatic refresh and each pull-to-refresh load page
 * 1, and stopping a scroll at the bottom requests the next page. network() sends a Volley JSON
 * request for one page. On success it hands the JSON to MsgData and either builds a new adapter
 * for page 1 or notifies the existing one for later pages; on error it rolls page back. The
 * refreshing flag blocks scroll-triggered loads while a request is pending, and loadAll stops
 * further requests once a page returns fewer than 10 entries. The footer view shows the loading
 * state or the end-of-list text.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.adpter.MsgListViewAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.MsgData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseSwipeBackActivity implements
		View.OnClickListener,AbsListView.OnScrollListener {
	final String TAG="Lee";
	private ListView listView;
	private View listViewFooter;
	private MsgListViewAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Set true when a request is sent and false 300 ms after its reply or error; while true,
	 * scrolling to the bottom starts no new load.
	 */
	private boolean refreshing=false;
	/**
	 * Last page requested; starts at 1, rises on each bottom scroll and drops back by one when a
	 * request fails.
	 */
	private int page=1;
	/**
	 * Once set, network() sends nothing more until a pull-to-refresh resets it with page.
	 */
	private boolean loadAll=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initActionBar("消息中心");
		initView();
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView_msg);
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listView.addFooterView(listViewFooter);
		listView.setOnScrollListener(this);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				((TextView) listViewFooter
						.findViewById(R.id.textView_loading))
						.setText("正在加载……");
				((ProgressBar) listViewFooter
						.findViewById(R.id.progressBar))
						.setVisibility(View.VISIBLE);
				page=1;
				// Clearing loadAll here is what lets a refresh load again after the end of the
				// list was reached.
				loadAll=false;
				network(page);
			}
		});
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
		// auto refresh
		mSwipeLayout.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        // setRefreshing(true) only shows the spinner and does not call onRefresh, so the
		        // first load is started here directly.
		        mSwipeLayout.setRefreshing(true);
				page=1;
				network(page);
		    }
		}, 300);
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * The parameter shadows the page field; the success callback uses it to tell page 1 from later
	 * pages, while the error path changes the field.
	 */
	private void network(final int page){
		if (!loadAll) {
			refreshing=true;
			// Every call shares the app's one Volley queue.
			RequestQueue queue = NetTools.getRequestQueue(MsgCenterActivity.this);
	        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(
	        		ApiData.getMsgUrl()+"&page="+page, null,
	        		new Response.Listener<JSONObject>() {
	        			@Override
	        			public void onResponse(JSONObject jsonObject) {
	        				try {
	        					int listNum=jsonObject.getJSONArray("list").length();
	        					// fewer than a full page means everything is loaded
	        					if (listNum<10) {
	        						((TextView) listViewFooter
											.findViewById(R.id.textView_loading))
											.setText("没有更多了……");
	        						((ProgressBar) listViewFooter
											.findViewById(R.id.progressBar))
											.setVisibility(View.GONE);
	        						// With 10 entries per page, a page 3 reply of 4 entries ends
	        						// paging; a page 1 reply under 10 also removes the footer, so
	        						// no end text shows under a short list.
	        						loadAll=true;
	        						if (page==1) {
										listView.removeFooterView(listViewFooter);
									}
								}
	        				} catch (JSONException e) {
	        					// A missing or malformed list array only skips the end check; the
	        					// reply still goes to MsgData below.
	        					e.printStackTrace();
	        				}
	        				if (page==1) {
		        				// Page 1 passes true and gets a fresh adapter; later pages pass
		        				// false and reuse the adapter, so they rely on a page 1 reply
		        				// having arrived first.
		        				MsgData.setLists(jsonObject,true);
		        				// new listView adapter
		        				adapter = new MsgListViewAdapter(MsgCenterActivity.this);
		        				listView.setAdapter(adapter);
							}else {
								MsgData.setLists(jsonObject,false);
                                adapter.notifyDataSetChanged();
							}
	        				mSwipeLayout.postDelayed(new Runnable() {
	        				    @Override
	        				    public void run() {
	        				        mSwipeLayout.setRefreshing(false);
	        						// Cleared only after the delay, so a scroll in the 300 ms
	        						// after a reply does not fire another load.
	        						refreshing=false;
	        				    }
	        				}, 300);
	        			}
	        		},
	        		new Response.ErrorListener() {
	        			@Override
	        			public void onErrorResponse(VolleyError volleyError) {
	        				T.showShort(MsgCenterActivity.this,V.errorDecode(volleyError));
	        				mSwipeLayout.postDelayed(new Runnable() {
	        				    @Override
	        				    public void run() {
	        				        mSwipeLayout.setRefreshing(false);
	        						refreshing=false;
	        						// Undoes the increment from the failed scroll so the next one
	        						// asks for the same page again: page 3 fails, page becomes 2,
	        						// and the next scroll requests 3.
	        						MsgCenterActivity.this.page--;
	        				    }
	        				}, 300);
	        			}
	        		});
	        queue.add(jsonObjectRequest);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer row is the last visible one
		// after scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& !refreshing) {
			page++;
			network(page);
		}
	}
	
}
