/*
 * Shows a list reported as 140 rows and records which row positions are visible while it scrolls.
 * When scrolling stops, it looks up each visible row's view by a tag equal to its position.
 */
package com.mirorix.uniona;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class MyApplication extends Activity {

    private ListView list;
    private boolean isInit = false;
    /**
     * start_index and end_index hold the half-open range of visible positions from the last
     * onScroll call.
     */
    private int start_index;
    private int end_index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initList();

    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 140;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	
            return null;
        }

    };

    private void initList() {
        list = (ListView) findViewById(R.id.listView);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isInit becomes true on the first change of scroll state and is never reset here.
                isInit = true;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Look up the tagged view of each visible row
                        for (; start_index < end_index; start_index++) {
                            ImageView imageView = (ImageView) list
                                    .findViewWithTag(start_index);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                start_index = firstVisibleItem;
                // For example, firstVisibleItem 10 with 7 visible rows gives the range 10 to 17,
                // with 17 excluded.
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
    }
}
