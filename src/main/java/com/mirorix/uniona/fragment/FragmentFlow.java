/*
 * Shows the first four values of DataActivity.data in four tiles and opens DataDetailActivity for
 * the tapped one. The tiles get text and click listeners only when a DataActionEvent with a true
 * flag arrives. Because registration is sticky, the last such event posted before this fragment
 * started is delivered at once. Taps pass action 0 to 3, matching the tile's index.
 */
package com.mirorix.uniona.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.DataActivity;
import com.mirorix.uniona.activities.DataDetailActivity;
import com.mirorix.uniona.event.DataActionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentFlow extends Fragment implements View.OnClickListener {

    private View rootView;

    private List<TextView> textViews = new ArrayList<>();
    private List<RelativeLayout> layouts = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_data_flow, container, false);
        // Clearing stops a recreated view from keeping the old views; layouts and textViews are
        // filled in the same order, so index i pairs a tile with its text.
        layouts.clear();
        textViews.clear();

        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_1));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_2));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_3));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_4));

        textViews.add((TextView) rootView.findViewById(R.id.textView_data_1));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_2));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_3));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_4));

        return rootView;
    }

    @Override
    public void onClick(View view) {
    Intent intent = new Intent();
        switch (view.getId()){
            case R.id.layout_data_1:
                intent.putExtra("action",0);
                break;
            case R.id.layout_data_2:
                intent.putExtra("action",1);
                break;
            case R.id.layout_data_3:
                intent.putExtra("action",2);
                break;
            case R.id.layout_data_4:
                intent.putExtra("action",3);
                break;

        }


        intent.setClass(getActivity(), DataDetailActivity.class);
        startActivity(intent);

    }

    //广播监听事件
    public void onEventMainThread(DataActionEvent event) {
        if (event.getIsFinish()) {
            for (int i = 0; i < layouts.size(); i++) {
                // Needs at least four entries in DataActivity.data; an entry reading "null" is
                // shown as 0.
                textViews.get(i).setText(DataActivity.data.get(i).equals("null") ? "0" : DataActivity.data.get(i));
                layouts.get(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registering in onStart, after onCreateView, means the lists are filled before a
            // sticky event can arrive. Unregistering waits for onDestroy, so a second onStart
            // finds the fragment already registered, and the exception EventBus raises for that is
            // swallowed here.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

}
