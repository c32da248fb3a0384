/*
 * Shows one tab's order list and loads it from the server ten rows at a time with Volley,
 * appending the session to a per-tab URL. Rows are handed to OrderData keyed by tab, and the
 * OrderListViewAdapter is built for that tab. Pull-to-refresh and the first automatic load both
 * restart from page 1, while scrolling to the footer asks for the next page. The fields
 * currentPage, loading and allLoad tie these paths together, and tapping a row opens its item
 * detail.
 */
package com.mirorix.uniona.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.adpter.OrderListViewAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.ManagerData;
import com.mirorix.uniona.data.OrderData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements AbsListView.OnScrollListener {
    private View rootView;
    private ListView listView;
    private View listViewFooter;
    private OrderListViewAdapter adapter;
    /**
     * One-based page last requested. Scrolling raises it, a refresh resets it to 1, and a failed
     * request for the current page lowers it again.
     */
    private int currentPage = 1;
    /**
     * Set once a response returns fewer than ten rows. While it is true, network sends nothing,
     * and only a refresh clears it.
     */
    private boolean allLoad = false;
    private int currentTab;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True from sending a request until its response or error arrives, so onScrollStateChanged
     * never asks for a page while one is in flight.
     */
    private boolean loading = false;

    public OrderFragment() {
    }

    /**
     * The tab is stored in the arguments Bundle as well as the field, because the framework
     * recreates fragments through the no-arg constructor and restores only the arguments.
     */
    public OrderFragment(int currentTab) {
        this.currentTab = currentTab;
        Bundle args = new Bundle();
        args.putInt("currentTab", currentTab);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tab is read back from the arguments, not the field, so it is still right after the
        // fragment is recreated.
        currentTab = getArguments().getInt("currentTab");
        rootView = inflater.inflate(R.layout.fragment_order_manager, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The footer's progress bar and text are rewritten by network to show loading, empty or
        // end-of-list.
        listViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        listView.addFooterView(listViewFooter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new listViewItemClicked());
        initSwipeRefreshLayout();
        return rootView;
    }


    private void network(int page){
        if(!allLoad){
            loading = true;
            RequestQueue volleyQueue = NetTools.getRequestQueue(getActivity());
            JsonObjectRequest request = new JsonObjectRequest(ApiData.getOrderListUrl(currentTab) + page + "&allusersession=" + UserData.getUSER_SESSION(), null,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loading = false;
                    // A null activity means the fragment has been detached, so views and context
                    // must not be touched.
                    if (getActivity() == null) return;
                    try {
                        JSONArray jsonArray = response.getJSONArray("list");
                        int total = response.getInt("total");
                        // fewer than a full page of 10 means there is nothing more to load
                        allLoad = jsonArray.length() < 10 ? true : false;

                        // For example, with total 7, page 1 returns 7 rows, so the footer is
                        // removed. With total 25, page 3 returns 5 rows, so the footer stays with
                        // the no-more text. With total 0, it shows the empty text.
                        if(allLoad){
                            ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                            if(total == 0){
                                ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("空空如也……");
                            }else{
                                ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
                                if(page == 1){
                                    listView.removeFooterView(listViewFooter);
                                }
                            }
                        }
                        // Page 1 builds a fresh adapter and passes true to OrderData. Later pages
                        // keep the adapter and pass false.
                        if(page == 1){
                            adapter = new OrderListViewAdapter(getActivity(),currentTab);
                            listView.setAdapter(adapter);
                            OrderData.setJsonData(response.getJSONArray("list"),currentTab,true);
                        }else{
                            adapter.notifyDataSetChanged();
                            OrderData.setJsonData(response.getJSONArray("list"),currentTab,false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The refresh spinner is stopped after 100 ms on success and also after a JSON
                    // parse failure.
                    mSwipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.setRefreshing(false);
                        }
                    },100);
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    // The counter is rolled back only if no newer page or refresh has replaced it,
                    // so the next scroll retries the same page. If scrolling made it 3 and page 3
                    // fails, it returns to 2. If a refresh already set it to 1, it stays 1.
                    if (page == currentPage) currentPage--;
                    if (getActivity() == null) return;
                    T.showShort(getActivity(), V.errorDecode(error));
                    mSwipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeLayout.setRefreshing(false);
                        }
                    },100);
                }
            });
            volleyQueue.add(request);
        }
    }

    /**
     * Wires pull-to-refresh and starts the first load each time the view is created.
     */
    private void initSwipeRefreshLayout() {

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // allLoad must be cleared, or network would skip the request.
                allLoad = false;
                // The assignment resets currentPage and passes 1 in one step.
                network(currentPage = 1);
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                android.R.color.holo_blue_light);
        // Posted on the UI thread after 100 ms, so the spinner is shown once the layout exists
        // before page 1 is requested.
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                allLoad = false;
                network(currentPage = 1);
            }
        }, 100);
    }

    class listViewItemClicked implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the tab's list size, such as the footer row, are ignored.
            if(position < OrderData.getList(currentTab).size()){
                Intent intent = new Intent(getActivity(),ShareItemDetailActivity.class);
                intent.putExtra("itemId",Integer.parseInt(OrderData.getList(currentTab).get(position).get("item_id")));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The list's count includes the footer. With 10 orders the count is 11, so when the last
        // visible position reaches 10 while idle, page 2 is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            network(++currentPage);
        }
    }

    /**
     * Left empty; only the scroll state change is acted on.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
