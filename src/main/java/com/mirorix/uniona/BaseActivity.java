/*
 * Base of the app's activities. Each instance adds itself to the shared Activities list in
 * onCreate and removes itself in onDestroy, so Activities.finish can close every page still open.
 * initActionBar looks up views by id, so it must be called after setContentView has set a layout
 * containing textView_title and layout_title.
 */
package com.mirorix.uniona;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mirorix.uniona.data.Activities;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate has run.
        Activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activities.remove(this);
    }

    /**
     * 标题栏：显示标题，返回键关闭当前页面
     */
    public void initActionBar(String title) {
        ((TextView) findViewById(R.id.textView_title)).setText(title);
        // The whole title layout is the tap target, not just a back icon.
        findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
