/*
 * Hosts a three-page pager of goods, brand and HuoFragment pages under three tab labels, with an
 * order button that opens the order web page. The views and the pager are wired directly in
 * onCreate, without waiting for any request. Swiping toward the last page fades the order button
 * in, and the button is clickable only on that page. setFont and performAnimate are helpers that
 * use only their arguments, not the activity's fields.
 */
package com.mirorix.uniona.activities;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.fragment.BrandFragment;
import com.mirorix.uniona.fragment.GoodsFragment;

import java.util.ArrayList;
import java.util.List;

public class FenxiaoActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private TextView order;
    private List<TextView> textViews = new ArrayList<>();
    private List<Fragment> mLists;
    private FragmentPagerAdapter mAdapter;
    public static boolean layoutShowing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenxiao);
        initActionBar("我要分销");
        initView();
    }

    /**
     * Walks the view tree depth first and sets the typeface on each TextView child it meets.
     * EditText and Button are TextView subclasses, so the first test already covers them, and only
     * other ViewGroups are recursed into.
     */
    public void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for(int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }

    final String TAG = "AppLog";

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        order = (TextView) findViewById(R.id.textView_order);
        order.setOnClickListener(this);

        textViews.add((TextView)findViewById(R.id.textView_commod));
        textViews.add((TextView)findViewById(R.id.textView_brand));
        textViews.add((TextView)findViewById(R.id.textView_huo));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(this);
        }

        // The order of the fragments fixes the page index: 0 goods, 1 brand, 2 HuoFragment. This
        // matches the order of textViews and the indices used in onClick and onPageScrolled.
        mLists = new ArrayList<>();
        GoodsFragment fragment1 = new GoodsFragment();
        BrandFragment fragment2 = new BrandFragment();
        HuoFragment fragment3 = new HuoFragment();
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
        // With three pages, a limit of 3 keeps every fragment created, so HuoFragment keeps its
        // loaded list while the user swipes to other pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is 1 for the centred page and falls linearly to 0 one page away. For
                // example, position 0.25 gives 0.75.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setAlpha(normalizedposition);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The order button is only active on the last page and fades in while swiping to it
                order.setClickable(position == 2);
                // While swiping from page 1 to page 2, positionOffset runs from 0 to 1, so a 30
                // percent swipe gives alpha 0.3. On page 0 the alpha is left as it was.
                if (position == 1) {
                    order.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Marks the selected tab label in the main colour and the other two in black.
                for (int i = 0; i < textViews.size(); i++) {
                    if (position == i) {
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


    /**
     * Animates target's height from start to end in 200 ms. The animator counts from 1 to 100, and
     * each value is turned into a fraction for IntEvaluator. For example, start 0, end 200 and
     * value 50 give fraction 0.5 and height 100. The first frame is already 1 percent along rather
     * than exactly at start.
     */
    private void performAnimate(final View target, final int start, final int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (int) animator.getAnimatedValue();
                float fraction = currentValue / 100f;
                // The height is changed in place in the existing LayoutParams, so requestLayout is
                // what makes the new height take effect.
                target.getLayoutParams().height = mEvaluator.evaluate(fraction, start, end);
                target.requestLayout();
            }
        });
        valueAnimator.setDuration(200).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_commod:
                viewPager.setCurrentItem(0);
                break;
            case R.id.textView_brand:
                viewPager.setCurrentItem(1);
                break;
            case R.id.textView_huo:
                viewPager.setCurrentItem(2);
                break;
            case R.id.textView_order:
                // The order page opens in WebViewActivity, with the address passed under the url
                // extra key.
                Intent intent = new Intent(FenxiaoActivity.this, WebViewActivity.class);
                intent.putExtra("url", ApiData.getOrderUrl());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
