/*
 * Shows five income values, entries 4 to 8 of DataActivity.data, in five tiles and opens
 * DataDetailActivity for the tapped one. It follows the same pattern as FragmentFlow: the tiles
 * get text and click listeners only when a DataActionEvent with a true flag arrives. That event is
 * delivered at once by the sticky registration if one was posted earlier. Taps pass action 4 to 8,
 * continuing FragmentFlow's 0 to 3, so each value has a single index.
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

public class FragmentIncome extends Fragment implements View.OnClickListener {

    private View rootView;

    private List<TextView> textViews = new ArrayList<>();
    private List<RelativeLayout> layouts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_data_income, container, false);
        // Clearing first stops a recreated view from adding to the old views; both lists follow
        // the same order, 5 to 9.
        layouts.clear();
        textViews.clear();

        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_5));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_6));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_7));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_8));
        layouts.add((RelativeLayout) rootView.findViewById(R.id.layout_data_9));

        textViews.add((TextView) rootView.findViewById(R.id.textView_data_5));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_6));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_7));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_8));
        textViews.add((TextView) rootView.findViewById(R.id.textView_data_9));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.layout_data_5:
                // The action equals the data index shown in the tile: layout_data_5 shows entry 4
                // and sends 4.
                intent.putExtra("action",4);
                break;
            case R.id.layout_data_6:
                intent.putExtra("action",5);
                break;
            case R.id.layout_data_7:
                intent.putExtra("action",6);
                break;
            case R.id.layout_data_8:
                intent.putExtra("action",7);
                break;
            case R.id.layout_data_9:
                intent.putExtra("action",8);
                break;

        }

        intent.setClass(getActivity(), DataDetailActivity.class);
        startActivity(intent);
    }

    //广播监听事件
    public void onEventMainThread(DataActionEvent event) {
        if (event.getIsFinish()) {
            for (int i = 0; i < layouts.size(); i++) {
                // Offset 4 skips the entries FragmentFlow shows, so data needs at least nine
                // entries; for example, i = 2 is layout_data_7, which shows data.get(6), with
                // "null" shown as 0.
                textViews.get(i).setText(DataActivity.data.get(i + 4).equals("null") ? "0" : DataActivity.data.get(i + 4));
                layouts.get(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registered in onStart so the views exist before a sticky event lands; registering
            // again before onDestroy makes EventBus throw, and that exception is swallowed.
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
