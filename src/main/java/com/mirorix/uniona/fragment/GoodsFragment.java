/*
 * Shows a goods list under three sort tabs and loads it page by page from the server with Volley,
 * storing the rows in GoodsData, which the list adapter is built from. A first load starts shortly
 * after the view is created. Pull-to-refresh and tab taps reload page 1, and stopping the scroll
 * at the list bottom asks for the next page. Each tab keeps its own page counter in page, while
 * totalPage, the refreshing flag and currentTab are shared by all tabs. A footer view under the
 * list reports loading, the end of the list or a failure, and tapping a row opens its detail
 * screen.
 */
package com.mirorix.uniona.fragment;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.adpter.GoodsListViewBaseAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.GoodsData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class GoodsFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used when a page response cannot be parsed as JSON.
     */
    final String TAG = "Lee";
    private View rootView;
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private View listViewFooter;
    /**
     * Both tab lists are indexed by tab position 0 to 2, so the order of the adds in initView must
     * match the order of the page counters and of the tab numbers passed to ApiData.
     */
    private List<TextView> tabLineTextViews = new ArrayList<TextView>();
    private List<TextView> tabNameTextViews = new ArrayList<TextView>();
    private GoodsListViewBaseAdapter adapter;
    /**
     * Set when a request is sent and cleared one second after a success, or at once on error;
     * while set, bottom scrolls send no request and row taps are ignored.
     */
    private boolean refreshing = false;
    /**
     * One counter per tab, indexed by currentTab, so switching tabs does not disturb the other
     * tabs' counters.
     */
    private int[] page = {1, 1, 1}; // 当前页数
    /**
     * Worked example: a first-page answer with total 25 gives ceil(25 / 10.0) = 3 pages; total 0
     * gives 0, so every later request is skipped.
     */
    private int totalPage = 2;  // 设默认值为2,请求第一页后再改成正确的值
    private int currentTab = 0;    // 当前选中的标签

    public GoodsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_goods, container, false);

        // initView looks up children of rootView, so rootView must be inflated before this call.
        initView();

        return rootView;
    }

    /**
     * Wires tabs, footer, scroll paging, row clicks and pull-to-refresh, then schedules the first
     * load.
     */
    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView_goods_items);
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_default));
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_money));
        tabNameTextViews.add((TextView) rootView.findViewById(R.id.textView_sales));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView1));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView2));
        tabLineTextViews.add((TextView) rootView.findViewById(R.id.textView3));

        for (int i = 0; i < tabNameTextViews.size(); i++) {   // 绑定点击事件
            tabNameTextViews.get(i).setOnClickListener(this);
        }

        // The footer is inflated without a parent and then handed to the ListView.
        listViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);    // 初始化ListView底部的footer
        // The footer is added before any adapter is set, so it already shows the loading text
        // during the first request.
        listView.addFooterView(listViewFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {   // 滚动时暂停图片加载,停止滚动时恢复
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        // getCount includes the footer, so this is true when the footer row is on
                        // screen: with 10 rows the count is 11 and the last visible position must
                        // be 10.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {  // 滚动到listView底部,就分页获取

                            // The counter is raised before the call, so page[currentTab] already
                            // holds the requested page; the error listener steps it back if the
                            // request fails.
                            if (!refreshing) {  // 如果在刷新中就不再请求网络加载下一页
                                // 分页获取网络请求
                                network(++page[currentTab]);
                            }
                        }
                        break;
                    default:
                        ImageLoader.getInstance().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Row taps go to the inner listener class below.
        listView.setOnItemClickListener(new listViewItemClicked());

        // SwipeRefresh setup------------------------------
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        // Resets the footer to its loading state before reloading, since an earlier load may have
        // left it showing the end or failure text.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 网络请求start------------------
                // 把listView底部的显示文字设为 正在加载... 做提示作用
                ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
                ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);

                // Page 1 makes the response replace the data and build a new adapter instead of
                // appending.
                page[currentTab] = 1;   // 当前页数重置为1
                network(page[currentTab]);

            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
        // Runs once, 300 ms after initView, showing the spinner and loading page 1 of the current
        // tab.
        mSwipeLayout.postDelayed(new Runnable() {  // 一进来发起网络请求时刷新启动
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);

                page[currentTab] = 1;   // 当前页数重置为1
                network(page[currentTab]);
            }
        }, 300);
        // --------------------------------
    }

    /**
     * The parameter shadows the page field, so inside the listeners page is this request's number
     * and the counters are reached through GoodsFragment.this.page. A page above totalPage sends
     * nothing and leaves refreshing unchanged.
     */
    private void network(final int page) {
        if (page <= totalPage) {
            refreshing = true;

            // Every call shares the app's one Volley queue.
            RequestQueue queue = NetTools.getRequestQueue(getActivity());
            // The tab URL is read at send time and gets "&page=N" appended, so the URL from
            // ApiData must already carry a query string.
            JsonObjectRequest request = new JsonObjectRequest(ApiData.getGoodsUrl(currentTab) + "&page=" + page,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // Any page of 1 or less counts as a fresh load: page total,
                                // replaced data and a new adapter.
                                if (page <= 1) {
                                    // Ten rows per page, rounded up: a total of 25 gives 2.5,
                                    // which becomes 3.
                                    totalPage = (int) Math.ceil(response.getDouble("total") / 10.0);   // 获得有多少页
                                    // true replaces the stored rows, where false in the other
                                    // branch appends.
                                    GoodsData.setJsonData(response.getJSONArray("list"), true);

                                    adapter = new GoodsListViewBaseAdapter(getActivity(), GoodsData.getLists());
                                    listView.setAdapter(adapter);

                                    // With a single page the footer is taken off the list rather
                                    // than showing the end text.
                                    if (totalPage==1) {     // 如果只有一页，就没必要显示底部没有更多了，就把listViewFooter移除
                                        listView.removeFooterView(listViewFooter);
                                    }

                                } else {
                                    GoodsData.setJsonData(response.getJSONArray("list"), false);   // false代表加载下一页
                                    // Relies on the adapter built by an earlier page-1 response;
                                    // it is notified rather than rebuilt.
                                    adapter.notifyDataSetChanged();
                                }

                                // Reaching the last page switches the footer to the end text and
                                // hides its spinner.
                                if (page >= totalPage) { // 如果请求的页数大于或等于总页数,在footer上显示出来而且进度条取消
                                    ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
                                    ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged; the delayed reset below still
                                // runs, so the spinner stops.
                                e.printStackTrace();
                                Log.i(TAG, "Goods_JSONException:" + e.toString());
                            }

                            // refreshing stays set for one more second together with the spinner,
                            // so bottom scrolls in that second send no request.
                            mSwipeLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshing = false;
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }, 1000);
                        }
                    },
                    new Response.ErrorListener() {  // 错误处理
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            T.showShort(getActivity(), V.errorDecode(error));

                            // On failure the spinner and the flag are cleared at once, with no
                            // delay.
                            mSwipeLayout.setRefreshing(false);
                            refreshing = false;
                            // Steps the counter back unless it is 1: page 3 failing leaves 2, so
                            // the next bottom scroll raises it to 3 again.
                            GoodsFragment.this.page[currentTab] = GoodsFragment.this.page[currentTab] > 1 ? GoodsFragment.this.page[currentTab] - 1 : GoodsFragment.this.page[currentTab];

                            ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("加载失败，点击重试……");
                            // Tapping the footer text retries; the listener keeps the failed page
                            // number captured from this request.
                            listViewFooter.findViewById(R.id.textView_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retries the page that failed and sets the counter, just
                                    // stepped back, to it again.
                                    network(GoodsFragment.this.page[currentTab] = page);
                                }
                            });
                            ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                        }
                    });
            // Requests are queued without a tag, so nothing here cancels them.
            queue.add(request);
        }

    }

    /**
     * Only changes currentTab and the tab styling; callers start the load themselves.
     */
    private void tabClicked(int position) {
        currentTab = position;
        // Loops over the line list, whose three entries line up with the three name views.
        for (int i = 0; i < tabLineTextViews.size(); i++) {
            if (i == position) {
                tabNameTextViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                tabLineTextViews.get(i).setVisibility(View.VISIBLE);
            } else {
                tabNameTextViews.get(i).setTextColor(getResources().getColor(R.color.default_text_color));
                // INVISIBLE keeps the line's space, so the tab row does not shift when the
                // selection changes.
                tabLineTextViews.get(i).setVisibility(View.INVISIBLE);  // 这里用INVISIBLE,不用GONE,(INVISIBLE不显示但还是占着位置,GONE不显示也不占位)
            }
        }

    }

    /**
     * Each tab id selects its tab, shows the spinner and reloads that tab from page 1; taps on the
     * selected tab reload it too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_default:
                tabClicked(0);
                mSwipeLayout.setRefreshing(true);
                page[currentTab] = 1;   // 当前页数重置为1
                network(page[currentTab]);

                break;
            case R.id.textView_money:
                tabClicked(1);
                mSwipeLayout.setRefreshing(true);
                page[currentTab] = 1;
                network(page[currentTab]);
                break;
            case R.id.textView_sales:
                tabClicked(2);
                mSwipeLayout.setRefreshing(true);
                page[currentTab] = 1;
                network(page[currentTab]);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the detail screen for the tapped row.
     */
    class listViewItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the row count are the footer, so tapping the footer does not
            // open anything here.
            if (position < GoodsData.getLists().size() && !refreshing) { // 如果刷新中点击listItem就无反应
                Intent intent = new Intent(getActivity(), ShareItemDetailActivity.class);
                // The row's "id" string is parsed to an int; a non-numeric id throws
                // NumberFormatException.
                intent.putExtra("itemId", Integer.parseInt(GoodsData.getLists().get(position).get("id")));
                startActivity(intent);

            }

        }
    }
}
