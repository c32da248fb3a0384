/*
 * Shows a pull-to-refresh list of brands from ApiData.getBrandUrl() and opens StoreActivity for a
 * tapped brand. initView wires the list and swipe layout and starts the first load, and each pull
 * calls network again. The list array from a reply goes to BrandData, and a new
 * BrandListViewBaseAdapter over BrandData.getLists() is set. On success or error the spinner is
 * hidden one second later.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.StoreActivity;
import com.mirorix.uniona.adpter.BrandListViewBaseAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.BrandData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandFragment extends Fragment implements AdapterView.OnItemClickListener {

    final String TAG = "Lee";
    private View rootView;
    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_brand, container, false);

        initView();

        return rootView;
    }

    private void initView() {

        listView = (ListView) rootView.findViewById(R.id.listView_fenxiao_items);
        listView.setOnItemClickListener(this);

        //下拉刷新
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        // A pull gesture already shows the spinner, so this only needs to start the load.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                network();
            }
        });
        mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
        // setRefreshing(true) does not fire onRefresh, so the first load calls network itself, 300
        // ms after the view is built.
        mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);

                network();
            }
        }, 300);
    }

    private void network() {

        // Every refresh uses the app's one request queue.
        RequestQueue mQueue = NetTools.getRequestQueue(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getBrandUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    BrandData.setJsonData(response.getJSONArray("list"));
                    // A new adapter is set on every successful load; on a JSONException the old
                    // list stays, but the spinner still stops.
                    listView.setAdapter(new BrandListViewBaseAdapter(getActivity(), BrandData.getLists()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSwipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Brand_VolleyError:" + error.getMessage(), error);
                //结束刷新
                mSwipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // Volley runs the request off the main thread and calls both listeners back on the main
        // thread, where touching the views is allowed.
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //打开品牌店铺
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        // position indexes BrandData.getLists() directly, which holds while the adapter shows that
        // same list in the same order; the store is chosen by the item's user_id.
        intent.putExtra("storeId", BrandData.getLists().get(position).get("user_id"));
        startActivity(intent);


    }
}
