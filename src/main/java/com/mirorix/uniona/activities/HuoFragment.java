/*
 * Shows a paged grid of items that can be sorted four ways, with pull-to-refresh, load-more on
 * reaching the bottom, and a footer that reports loading, an empty list or the end of the list.
 * Every load goes through network(page), which adds a Volley request tagged with this fragment. On
 * page 1 the reply is passed to TegongData with true and a new adapter is built; later pages pass
 * false and only notify the adapter. The fields action, page, allLoad and refreshShowing are
 * shared by the tab clicks, the refresh listener, the scroll listener and the reply handlers. Each
 * new list sets page to 1 and allLoad to false before calling network.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.adpter.HuoGridViewBaseAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.TegongData;
import com.mirorix.uniona.util.L;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener{

    private View rootView;
    private HuoGridViewBaseAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private View gridViewFooter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True while the swipe spinner was started for the current load, so a successful reply knows
     * to hide it.
     */
    private boolean refreshShowing = false;
    private int action = 0;  // 0默认，1价格，2销量，3数量
    /**
     * Last page requested. It is incremented before each load-more and set back to 1 for every new
     * list.
     */
    private int page = 1;
    /**
     * Set when a reply held fewer than 10 items. While it is true, network sends nothing, until a
     * tab click or a refresh clears it.
     */
    private boolean allLoad = false;
    private List<TextView> tabLineTextViews = new ArrayList<>();    // 下方那根线
    private List<TextView> tabNameTextViews = new ArrayList<>();    // 上面的那行字


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // initView must run before initSwipeLayout, because the first load posted there uses
            // the grid and the footer.
            rootView = inflater.inflate(R.layout.activity_huo, container, false);
            initView();
            initSwipeLayout();
            return rootView;
    }

    private void initView(){
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_default));
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_money));
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_sales));
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_num));

        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView1));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView2));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView3));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView4));
        for (int i = 0; i < tabNameTextViews.size(); i++) {
            tabNameTextViews.get(i).setOnClickListener(this);
        }

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView_tegong_items);
        // The footer is a grid cell after the items, so its position equals the item count.
        // onItemClick and the bottom check in onScrollStateChanged rely on that.
        gridViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        gridView.addFooterView(gridViewFooter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
    }

    /**
     * The page parameter shadows the field, so the reply handlers test the value passed in, not
     * whatever the field holds when the reply arrives.
     */
    private void network(int page){
        L.i("URL:" + ApiData.getTeUrl(action, page));
        if (!allLoad) {
            RequestQueue queue = NetTools.getRequestQueue(getActivity());
            // A first page (new sort, refresh) cancels this grid's loads still in flight, so a late
            // reply of the old list is not appended to the new one.
            if (page == 1) queue.cancelAll(this);
            JsonObjectRequest request = new JsonObjectRequest(ApiData.getTeUrl(action, page), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Fewer than 10 items means this was the last page
                        allLoad = response.getJSONArray("list").length() < 10;
                        // The footer depends on the case. Page 1 with 0 items shows the empty
                        // text, page 1 with 1 to 9 items removes the footer, and any later page
                        // with fewer than 10 items shows the no-more text. With 10 or more items
                        // the footer stays as a loading cell.
                        if (response.getJSONArray("list").length() < 10) {
                            if (page==1) {
                                if (response.getJSONArray("list").length() == 0){
                                    ((TextView) gridViewFooter.findViewById(R.id.textView_loading)).setText("空空如也……");
                                    ((ProgressBar) gridViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                                } else {
                                    gridView.removeFooterView(gridViewFooter);
                                }
                            } else {
                                ((TextView) gridViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
                                ((ProgressBar) gridViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                            }
                        }
                        // Page 1 passes true to TegongData and builds a new adapter over
                        // TegongData.getLists(). Later pages pass false and only notify the
                        // existing adapter, which therefore must have been created by an earlier
                        // page 1 reply.
                        if (page == 1) {
                            TegongData.setJsonData(response.getJSONArray("list"),true);
                            adapter = new HuoGridViewBaseAdapter(getActivity(), TegongData.getLists());
                            gridView.setAdapter(adapter);
                        } else {
                            TegongData.setJsonData(response.getJSONArray("list"),false);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("AppLog", "FragmentTe_JSONException:" + e.toString());
                    }
                    // Only loads that showed the spinner hide it, and the hiding is posted 300 ms
                    // later. A JSON error caught above still reaches this step.
                    if (refreshShowing) {
                        mSwipeLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshShowing = false;
                                mSwipeLayout.setRefreshing(false);
                            }
                        }, 300);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    T.showShort(getActivity(), V.errorDecode(error));
                    // On failure the spinner is always cleared, whether or not refreshShowing was
                    // set.
                    mSwipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshShowing = false;
                            mSwipeLayout.setRefreshing(false);
                        }
                    }, 300);
                }
            });
            // The tag lets cancelAll(this) in a later page 1 load find this request.
            request.setTag(this);
            queue.add(request);
        }
    }

    private void initSwipeLayout() {
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshShowing = true;
                allLoad = false;
                // The assignment inside the argument resets page to 1, and the footer is then set
                // back to its loading text. allLoad has to be cleared first, or network would skip
                // the request.
                network(page = 1);
                ((TextView)gridViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
                ((ProgressBar) gridViewFooter.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
        // The first load is posted 100 ms later, so the spinner is set once the layout is in
        // place. It loads the default sort, since action is still 0.
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                refreshShowing = true;
                allLoad = false;
                network(page=1);
            }
        }, 100);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while the grid is moving and resumes when it stops.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                // The last visible position equals getCount() - 1 only when the footer cell is on
                // screen, and then the next page is requested. page advances even when allLoad
                // makes network skip the request, and it is reset with the next new list.
                if (view.getLastVisiblePosition() == view.getCount()-1) {
                    network(++page);
                }
                break;
            default:
                ImageLoader.getInstance().pause();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are the footer cell, which opens nothing.
        if (position >= TegongData.getLists().size()) return;
        Intent intent = new Intent(getActivity(), BuyItemDetailActivity.class);
        // Position indexes TegongData's list directly. The "id" value must be a numeric String, or
        // parseInt throws.
        intent.putExtra("itemId", Integer.parseInt(TegongData.getLists().get(position).get("id")));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each sort tab follows the same order of steps. It clears allLoad so network is not
        // skipped, stores the sort in action for getTeUrl, and highlights the tab. It then shows
        // the spinner and reloads from page 1, which also cancels any load still in flight.
        switch (v.getId()) {
            case R.id.textView_money:
                allLoad = false;
                action = 1;
                tabClicked(1);
                refreshShowing = true;
                mSwipeLayout.setRefreshing(true);
                network(page = 1);
                break;
            case R.id.textView_default:
                allLoad = false;
                action = 0;
                tabClicked(0);
                refreshShowing = true;
                mSwipeLayout.setRefreshing(true);
                network(page = 1);
                break;
            case R.id.textView_sales:
                allLoad = false;
                action = 2;
                tabClicked(2);
                refreshShowing = true;
                mSwipeLayout.setRefreshing(true);
                network(page = 1);
                break;
            case R.id.textView_num:
                allLoad = false;
                action = 3;
                tabClicked(3);
                refreshShowing = true;
                mSwipeLayout.setRefreshing(true);
                network(page = 1);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the underline and the main colour only on the chosen tab. The loop runs over the
     * underline list but indexes the name list, so both must hold four views in the same order.
     */
    private void tabClicked(int position) {
        for (int i = 0; i < tabLineTextViews.size(); i++) {
            if (i == position) {
                tabNameTextViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                tabLineTextViews.get(i).setVisibility(View.VISIBLE);
            } else {
                tabNameTextViews.get(i).setTextColor(getResources().getColor(R.color.default_text_color));
                tabLineTextViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
