/*
 * Shows the marketing center layout with its title and a long toast saying the feature is still in
 * development.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.util.T;

/**
 * 关于营销中心的一切（待开发）
 * */

public class MarketingCenterActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);
        initActionBar("营销中心");
        T.showLong(this, "营销中心正在开发中，敬请期待！");
    }

}
