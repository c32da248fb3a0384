/*
 * Fragment showing a list of farm members with a store logo, username, total amount and invite
 * count. layout() and list() are hooks that a subclass overrides to change the inflated layout and
 * the data. The adapter is an anonymous class over the list taken once in onCreateView, and it
 * hides the invite-count line for rows that have no share_reg_count key.
 */
package com.mirorix.uniona.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.data.FarmData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 农场的经理列表 (FarmData.getListA())：店铺头像、用户名、累计金额和邀请注册人数。
 */
public class FarmManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // layout() is called here, so an override takes effect for the subclass's view.
        View rootView = inflater.inflate(layout(), container, false);
        // Taken once per created view; the adapter reads this same list object afterwards.
        final List<HashMap<String, String>> list = list();
        ((ListView) rootView.findViewById(R.id.listView)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflated from the parent's context only when no row is recycled; child views
                    // are looked up on every call.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_farm_manager, parent, false);
                }
                HashMap<String, String> map = list.get(position);
                // Logo loaded asynchronously from the store_logo URL.
                ImageLoader.getInstance().displayImage(map.get("store_logo"), (ImageView) convertView.findViewById(R.id.imageView_storeLogo));
                ((TextView) convertView.findViewById(R.id.textView_username)).setText(map.get("username"));
                ((TextView) convertView.findViewById(R.id.textView_money)).setText("累计金额：" + map.get("totalmoney") + "元");
                TextView regCount = (TextView) convertView.findViewById(R.id.textView_regCount);
                // 工人没有邀请注册数
                regCount.setVisibility(map.containsKey("share_reg_count") ? View.VISIBLE : View.GONE);
                // The text is set even when the line is hidden.
                regCount.setText("邀请注册：" + map.get("share_reg_count") + "人");
                return convertView;
            }
        });
        return rootView;
    }

    /**
     * Overridden by FarmWorkerFragment; the layout must still contain a ListView with id listView.
     */
    protected int layout() {
        return R.layout.fragment_farm_manager;
    }

    /**
     * The default source for this fragment is FarmData.getListA().
     */
    protected List<HashMap<String, String>> list() {
        return FarmData.getListA();
    }
}
