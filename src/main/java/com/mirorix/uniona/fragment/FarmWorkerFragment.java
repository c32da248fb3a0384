/*
 * Reuses the manager fragment's adapter and rows, swapping only the layout and the data source
 * through its two hooks.
 */
package com.mirorix.uniona.fragment;

import com.mirorix.uniona.R;
import com.mirorix.uniona.data.FarmData;

import java.util.HashMap;
import java.util.List;

/**
 * 农场的工人列表 (FarmData.getListB())，行与经理列表相同，只是没有邀请注册数。
 */
public class FarmWorkerFragment extends FarmManagerFragment {

    @Override
    protected int layout() {
        return R.layout.fragment_farm_worker;
    }

    @Override
    protected List<HashMap<String, String>> list() {
        return FarmData.getListB();
    }
}
