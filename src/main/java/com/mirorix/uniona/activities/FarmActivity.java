/*
 * Shows a farm screen as three swipeable fragment pages under a row of three tab labels and a
 * sliding underline, plus an invite button that opens a share popup. onCreate only sets the layout
 * and title and sends one Volley request. The views, the pager and the click listeners are wired
 * in initView, which runs only after the reply has been stored through FarmData.initData, so
 * nothing on the screen responds until that request succeeds. initTabline runs before the pager is
 * set up because onPageScrolled reads screenWidth and tabline. The textViews list and the fragment
 * list share indices 0 to 2, and onClick and onPageSelected both rely on that.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.FarmData;
import com.mirorix.uniona.fragment.FarmAllFragment;
import com.mirorix.uniona.fragment.FarmManagerFragment;
import com.mirorix.uniona.fragment.FarmWorkerFragment;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FarmActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private TextView tabline;
    /**
     * Tab labels in page order: index i here matches fragment i in mLists.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<Fragment> mLists;
    private FragmentPagerAdapter mAdapter;

    /**
     * Screen width in pixels. initTabline fills it and onPageScrolled uses it to place the
     * underline.
     */
    private int screenWidth;
    private int lineWidth;
    public static Map<String,String> info = new HashMap<>();

    private TextView invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm);
        initActionBar("我的农场");
        network();
    }

    /**
     * Fetches the farm data once. On success the response goes to FarmData before initView runs,
     * so the fragments can read it when they are created. On failure only a short toast with the
     * decoded error is shown.
     */
    private void network(){
        RequestQueue queue = NetTools.getRequestQueue(this);
        JsonObjectRequest request = new JsonObjectRequest(ApiData.getFarmUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                FarmData.initData(response);
                initView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(FarmActivity.this, V.errorDecode(error));
            }
        });
        queue.add(request);
    }

    private void initView() {
        initTabline();
        invite = (TextView) findViewById(R.id.textView_invite);
        textViews.add((TextView)findViewById(R.id.textView_all));
        textViews.add((TextView)findViewById(R.id.textView_manager));
        textViews.add((TextView)findViewById(R.id.textView_worker));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        SetViewPager();
        invite.setOnClickListener(this);
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(this);
        }

    }

    /**
     * Builds the three fragments, the adapter that serves them by index, the fade between pages,
     * and the listener that moves the underline and recolours the labels.
     */
    private void SetViewPager() {
        mLists = new ArrayList<Fragment>();
        FarmAllFragment fragment1 = new FarmAllFragment();
        FarmManagerFragment fragment2 = new FarmManagerFragment();
        FarmWorkerFragment fragment3 = new FarmWorkerFragment();
        mLists.add(fragment1);
        mLists.add(fragment2);
        mLists.add(fragment3);


        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mLists.size();
            }

            @Override
            public Fragment getItem(int location) {
                return mLists.get(location);
            }
        };
        viewPager.setAdapter(mAdapter);
        // A limit of 3 is at least the page count minus one, so all three fragments stay created
        // while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is 1 for the centred page (position 0) and 0 for a page one full width
                // away. For example, position -0.5 gives |0.5 - 1| = 0.5.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setAlpha(normalizedposition);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Move the tab line along with the swipe, one third of the screen per page
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline.getLayoutParams();
                // Each page owns a third of the width and the line is a quarter wide, so
                // screenWidth / 24, which is (1/3 - 1/4) / 2, is the gap that centres the line.
                // With 1080 px the line is 270 px and its margin is 45 on page 0, 225 halfway to
                // page 1, and 405 on page 1.
                lp.leftMargin = (int) (screenWidth / 24 + screenWidth / 3 * positionOffset + screenWidth / 3 * position);
                tabline.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected label in the main colour and sets the others to black.
                // The loop runs over mLists but indexes textViews, so both lists need three
                // entries in the same order.
                for (int i = 0; i < mLists.size(); i++) {
                    if (i == position) {
                        textViews.get(i).setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        textViews.get(i).setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabline() {
        tabline = (TextView) findViewById(R.id.textView_tabline);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dMetrics = new DisplayMetrics();
        display.getMetrics(dMetrics);
        screenWidth = dMetrics.widthPixels;
        // A quarter of the screen width, narrower than the third each tab takes, so the line fits
        // under one label.
        lineWidth = screenWidth / 4;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline.getLayoutParams();
        lp.width = lineWidth;
        tabline.setLayoutParams(lp);
    }


    @Override
    public void onClick(View v) {
        // A label click selects the matching page, and the page change then fires onPageSelected,
        // which recolours the labels.
        switch (v.getId()) {
            case R.id.textView_all:
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_manager:
                viewPager.setCurrentItem(1);
                break;
            case R.id.textView_worker:
                viewPager.setCurrentItem(2);
                break;
            case R.id.textView_invite:
                // The share link carries the un_uid value from FarmData's info map. If the key is
                // absent, string concatenation writes the word null into the link.
                Log.i("AppLog","UnUid = " + FarmData.getInfo().get("un_uid"));
                SharePopupWindow
                        .getInstance(this)
                        .setShareContent(
                                "大V商店",
                                "人人可以开微店，尽在大V商店！",
                                "http://shop.example/uniona/index/shareReg.html?unuid=" + FarmData.getInfo().get("un_uid"),
                                "http://shop.example/static/uniona/images/zhuanqian.png")
                        .show(v);
                break;
            default:
                break;
        }
    }
}
