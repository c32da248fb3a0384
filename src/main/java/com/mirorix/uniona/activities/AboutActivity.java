/*
 * Shows the title bar and the versionName that the package manager reports for this app's own
 * package.
 */
package com.mirorix.uniona.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;

/**
 * 关于：应用名称与版本号
 * */

public class AboutActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initActionBar("关于");

        TextView version = (TextView) findViewById(R.id.textView_version);
        // If the lookup throws, the trace is printed and the label keeps whatever text the layout
        // gave it.
        try {
            version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
