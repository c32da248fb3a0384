/*
 * Shows five farm totals. It first fills the text views from FarmData.getInfo(), then requests the
 * farm URL and overwrites them with the response's top-level fields of the same names. The
 * response is not written back to FarmData, so a new view starts from FarmData's values again. On
 * a network error, the result of V.errorDecode is passed to T.showShort.
 */
package com.mirorix.uniona.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.FarmData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmAllFragment extends Fragment {

    public static String unuid = "";
    private View rootView;
    private TextView totalIncome,manager,worker,totalMoney,totalPeople;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_farm_all,container,false);

        // initView runs before network, so the cached values show until the reply replaces them.
        initView();
        network();

        return rootView;
    }

    private void initView() {

        totalIncome = (TextView) rootView.findViewById(R.id.textView_totalIncome);
        manager = (TextView) rootView.findViewById(R.id.textView_manager);
        worker  = (TextView) rootView.findViewById(R.id.textView_worker);
        totalMoney = (TextView) rootView.findViewById(R.id.textView_totalMoney);
        totalPeople = (TextView) rootView.findViewById(R.id.textView_totalPeople);

        totalIncome.setText(FarmData.getInfo().get("total_income"));
        manager.setText(FarmData.getInfo().get("manager"));
        worker.setText(FarmData.getInfo().get("worker"));
        totalMoney.setText(FarmData.getInfo().get("total_money"));
        totalPeople.setText(FarmData.getInfo().get("total_people"));
    }

    private void network() {

        RequestQueue mQueue = NetTools.getRequestQueue(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getFarmUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fields are set one at a time, so a missing key throws partway: without
                    // worker, for example, total_income and manager are updated while worker,
                    // total_money and total_people keep their cached text.
                    totalIncome.setText(response.getString("total_income"));

                    manager.setText(response.getString("manager"));
                    worker.setText(response.getString("worker"));
                    totalMoney.setText(response.getString("total_money"));
                    totalPeople.setText(response.getString("total_people"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Lee","JSONException");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing else changes on error, so the cached values stay on screen.
                T.showShort(getActivity(), V.errorDecode(error));
            }
        });

        // The request goes to the queue from NetTools, and the reply is handled on the main
        // thread.
        mQueue.add(jsonObjectRequest);

    }


}
