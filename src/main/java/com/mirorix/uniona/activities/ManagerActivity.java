/*
 * Shows three product-list pages in a swipeable pager under three tab labels, each page a
 * ManagerFragment built with index 0, 1 or 2. Tapping a label jumps to its page, scrolling slides
 * an underline bar by the page offset, and selecting a page recolors the labels. initTabline runs
 * before the pager is set up, because the scroll listener reads the screenWidth and tabline it
 * fills in.
 */
package com.mirorix.uniona.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理页
 * */

public class ManagerActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Order must match the fragment order: onPageSelected indexes this list by page position for
     * each index below mLists.size(), so both lists need three entries.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<Fragment> mLists;
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private TextView tabline;        //用于实现滑动显示下面条块
    /**
     * Both are in pixels; lineWidth is a quarter of screenWidth.
     */
    private int lineWidth,screenWidth;            //线体宽度，屏幕宽度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager);

        initView();
        initActionBar("商品管理");
    }

    private void initView() {
        // Runs first so that screenWidth and tabline are set before any pager callback can fire.
        initTabline();

        textViews.add((TextView) findViewById(R.id.textView_shangjia));
        textViews.add((TextView) findViewById(R.id.textView_xiajia));
        textViews.add((TextView) findViewById(R.id.textView_share));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerSet();

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(this);
        }
    }

    private void viewPagerSet() {
        mLists = new ArrayList<>();

        ManagerFragment mf1 = new ManagerFragment(0);
        ManagerFragment mf2 = new ManagerFragment(1);
        ManagerFragment mf3 = new ManagerFragment(2);

        mLists.add(mf1);
        mLists.add(mf2);
        mLists.add(mf3);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mLists.get(position);
            }

            @Override
            public int getCount() {
                return mLists.size();
            }
        };
        viewPager.setAdapter(mAdapter);
        // A limit of 3 covers every other page on either side, so none of the three fragments is
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is ||position| - 1|. A centered page (0) gives 1, a page half off screen
                // (±0.5) gives 0.5, a page exactly one width away gives 0, and further pages rise
                // again, for example ±2 gives 1.
                float alpha = 0 + Math.abs(Math.abs(position) - 1);
                page.setAlpha(alpha);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tabline.getLayoutParams();
                // Integer division happens before the float multiply. With screenWidth 1080:
                // 1080/24 = 45, 1080/3 = 360, so halfway from page 0 to page 1 gives 45 + 180 =
                // 225. The 270-wide bar sits centered in each 360-wide slot, since (360 - 270) / 2
                // = 45.
                int leftMargin = (int) (screenWidth / 24 + screenWidth / 3 * positionOffset + screenWidth / 3 * position);
                linearParams.leftMargin = leftMargin; // 改变margin值
                tabline.setLayoutParams(linearParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Only the label of the selected page gets the main color, and the rest turn
                // black.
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

        //获取屏幕宽度
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        // Width of the whole default display in pixels, which the tabs are assumed to span.
        screenWidth = dm.widthPixels;

        // Example: 1080 pixels gives a 270-pixel bar, a quarter of the width, so it fits inside a
        // third-width tab slot.
        lineWidth = screenWidth / 4;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tabline.getLayoutParams();
        linearParams.width = lineWidth;// 改变宽度
        tabline.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_shangjia:
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_xiajia:
                viewPager.setCurrentItem(1);
                break;
            case R.id.textView_share:
                viewPager.setCurrentItem(2);
                break;
            case R.id.layout_title:
                finish();
                break;
        }
    }

}
