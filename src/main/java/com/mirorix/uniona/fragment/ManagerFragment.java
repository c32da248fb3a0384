/*
 * Shows one manager list, whose kind is the tab number passed in the arguments, and loads it from
 * the server in pages of up to ten rows, storing them in ManagerData. The first load,
 * pull-to-refresh and a "manager" RefreshActionEvent from EventBus all start again from page 1,
 * while stopping the scroll at the bottom asks for the next page until a short page sets
 * loadedAll. isRefreshing stops bottom scrolls from sending a second request while one is still
 * out. Requests are tagged with the fragment and cancelled in onDestroy, where it also leaves
 * EventBus.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.adpter.ManagerAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.ManagerData;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ManagerFragment extends Fragment implements AbsListView.OnScrollListener {
    private View rootView;
    private ListView listView;
    private ManagerAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private View listViewFooter;    // ListView底部加载更多的布局

    /**
     * Raised before each bottom-scroll request and lowered again by the error listener.
     */
    private int page = 1;   // 当前页数
    private boolean loadedAll = false;  // 列表是否加载完了,默认是没有,加载了全部的话为true,就不再发送请求加载数据
    /**
     * True while a page request is out; scrolling to the bottom asks for no further page until its
     * answer or error comes back.
     */
    private boolean isRefreshing = false;

    /**
     * Read from the arguments in onCreateView and passed to ApiData, ManagerData and
     * ManagerAdapter to pick the list.
     */
    private int currentTab;    // 传进来的列表类型

    /**
     * The list type comes through this constructor and is kept in the arguments, so that the
     * system can re-create the fragment through the empty constructor.
     */
    public ManagerFragment(int tab) {
        Bundle args = new Bundle();
        args.putInt("currentTab", tab);
        setArguments(args);
    }

    /**
     * Used when the system re-creates the fragment; the saved arguments supply the tab then.
     */
    public ManagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment needs arguments holding "currentTab"; with none, getArguments returns null
        // and this line throws.
        currentTab = getArguments().getInt("currentTab");
        rootView = inflater.inflate(R.layout.fragment_manager, container, false);

        initView();

        return rootView;
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView);

        listViewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
        listView.addFooterView(listViewFooter); //　　为了listView底部已加载全部数据的状态,提早将footerView添加进去
        listView.setOnItemClickListener(new listViewItemClicked());
        // The fragment itself handles scroll events, through onScrollStateChanged below.
        listView.setOnScrollListener(this);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadedAll = false;  // 下拉刷新时重置加载与否
                page = 1;    // 下拉刷新时重置page为第一页
                // The request goes out before the footer is reset; INVISIBLE hides the spinner but
                // keeps its space.
                network(page);

                // 重置将 listView底部的显示文字从其他情况 还原为 正在加载… 做提示作用
                ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
                ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
        // Runs once, 100 ms after initView, showing the spinner and loading page 1.
        mSwipeLayout.postDelayed(new Runnable() {  // 一进来发起网络请求时刷新启动
            @Override
            public void run() {

                mSwipeLayout.setRefreshing(true);
                loadedAll = false;
                page = 1;   // 当前页数重置为1
                network(page);
            }
        }, 100);

    }

    /**
     * Sends nothing once loadedAll is set; only a reset to page 1 clears it. The parameter shadows
     * the field, so the field is reached as ManagerFragment.this.page.
     */
    private void network(final int page) {
        if (!loadedAll) {
            isRefreshing = true;
            RequestQueue queue = NetTools.getRequestQueue(getActivity());
            // The page number is appended directly to the list URL, followed by the user session.
            JsonObjectRequest request = new JsonObjectRequest(ApiData.getManagerListUrl(currentTab) + page + "&allusersession=" + UserData.getUSER_SESSION(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared as soon as any answer arrives, before parsing, so a parse
                            // failure does not block later requests.
                            isRefreshing = false;
                            try {
                                JSONArray jsonArray = response.getJSONArray("list");
                                // Ten rows per page: 7 rows sets loadedAll, while exactly 10 does
                                // not, so one more page is asked for and an empty answer then ends
                                // the list.
                                loadedAll = jsonArray.length() < 10;    // 查询的这一页返回的条目不足10条说明就没有下一页
                                if (loadedAll) {
                                    // loadedAll后改变footerView状态
                                    ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
                                    ((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                                    // 更改当loadedAll时无数据时footerView文字显示为"空空如也"
                                    if (page == 1) {
                                        // On page 1 an empty list shows the empty text in the
                                        // footer, while 1 to 9 rows fit on one page and the footer
                                        // is removed.
                                        if (jsonArray.length() == 0) {
                                            ((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("空空如也……");
                                        } else {
                                            listView.removeFooterView(listViewFooter);
                                        }
                                    }
                                }

                                // Page 1 replaces the stored rows and builds a new adapter; later
                                // pages append and reuse it.
                                if (page == 1) {    // 第一次进来时请求第一页数据时,实例化listView的Adapter
                                    ManagerData.setJsonData(response.getJSONArray("list"),currentTab, true);
                                    adapter = new ManagerAdapter(getActivity(), currentTab);

                                    listView.setAdapter(adapter);

                                } else {    // 之后再请求第二页或更多数据并加载时,只通知数据发生改变,不需再new Adapter...
                                    ManagerData.setJsonData(response.getJSONArray("list"),currentTab, false);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // If "list" is missing, loadedAll and the stored rows keep their
                                // old values; the spinner is still stopped below.
                                e.printStackTrace();
                            }

                            // The spinner stops 300 ms after the answer, whether or not parsing
                            // succeeded.
                            mSwipeLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }, 300);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            T.showShort(getActivity(), V.errorDecode(error));
                            isRefreshing = false;
                            // A failed page 1 leaves 0 here, so the next bottom scroll asks for
                            // page 1 again.
                            ManagerFragment.this.page = page - 1;  // the next bottom asks for this page again

                            mSwipeLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }, 300);
                        }
                    });
            request.setTag(this);   // cancelled in onDestroy, so no answer reaches a fragment without its activity
            queue.add(request);
        }

    }

    /**
     * Image loading pauses while the list scrolls and resumes when it stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume(); // 停止滚动时恢复图片加载,滚动时暂停
                // 滚动到listView底部,就分页获取
                if (!isRefreshing && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 分页获取网络请求
                    network(++page);
                }
                break;
            default:
                ImageLoader.getInstance().pause();
        }
    }

    /**
     * Required by the interface; paging is decided only when the scroll stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class listViewItemClicked implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentTab != 1) {   // currentTab为1的列表没有点击跳转
                // Positions at or past the row count are the footer, which opens nothing.
                if (position < ManagerData.getList(currentTab).size()) {
                    Intent intent = new Intent(getActivity(), ShareItemDetailActivity.class);
                    // The row's "id" string is parsed to an int; a non-numeric id throws
                    // NumberFormatException.
                    intent.putExtra("itemId", Integer.parseInt(ManagerData.getList(currentTab).get(position).get("id")));
                    startActivity(intent);
                }
            }
        }
    }

    // 收到"manager"刷新事件后，刷新列表
    public void onEventMainThread(RefreshActionEvent event) {
        if (event.getAction().equals("manager")) {
            // Same reset as the first load, with the same 100 ms delay before the spinner shows
            // and page 1 is requested.
            mSwipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    loadedAll = false;
                    page = 1;   // 当前页数重置为1
                    network(page);
                }
            }, 100);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Registration runs on every start while unregistering waits for onDestroy, so a
            // repeated start finds the fragment already registered; the catch swallows the
            // exception EventBus throws then.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, so no listener runs after destruction.
        NetTools.getRequestQueue(getActivity()).cancelAll(this);

        try {
            // A failure to unregister is swallowed, so onDestroy always finishes.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

}
