/*
 * Lists the user's withdrawals. One GET to a fixed URL, with the stored session as a query
 * parameter, returns a JSON object whose "list" array holds the rows. Each entry becomes a map of
 * money, date and state that a SimpleAdapter binds to three TextViews. The adapter and the request
 * share the lists field: the response fills it, then tells the adapter to redraw.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录：金额、日期、状态
 * */

public class WithdrawalLogActivity extends BaseSwipeBackActivity {

    private ListView listView;
    /**
     * Shared with the SimpleAdapter by reference; rows are appended to it, never replaced, and
     * network runs once, from onCreate.
     */
    private List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
    String url = "https://shop.example/uniona/withdrawal/log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_log);
        initActionBar("提现记录");

        listView = (ListView) findViewById(R.id.listView);
        // Keys and view ids pair up by index: money to textView_money, date to textView_date,
        // state to textView_status.
        listView.setAdapter(new SimpleAdapter(this, lists, R.layout.listview_withdrawal_log,
                new String[]{"money", "date", "state"},
                new int[]{R.id.textView_money, R.id.textView_date, R.id.textView_status}));
        network();
    }

    private void network() {
        RequestQueue mQueue = NetTools.getRequestQueue(this);
        // The session is added as a query parameter, with fromapp=1 in front of it.
        JsonObjectRequest request = new JsonObjectRequest(url + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION(),
                null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "list" key or a malformed entry throws JSONException; rows
                            // added before that point stay in the list.
                            JSONArray json = response.getJSONArray("list");
                            for (int i = 0; i < json.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                // The amount gets the yuan suffix, so "100" is shown as "100元".
                                hashMap.put("money", json.getJSONObject(i).getString("money") + "元");
                                hashMap.put("date", json.getJSONObject(i).getString("date"));
                                hashMap.put("state", json.getJSONObject(i).getString("state"));
                                lists.add(hashMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
                        // The toast appears when no row was added, whether the array was empty or
                        // parsing failed at its first entry.
                        if (lists.isEmpty()) {
                            T.showShort(WithdrawalLogActivity.this, "暂无提现记录");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network failure the list stays empty and only the decoded error text
                        // is shown.
                        T.showShort(WithdrawalLogActivity.this, V.errorDecode(error));
                    }
                });
        mQueue.add(request);
    }

}
