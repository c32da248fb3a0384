/*
 * Shows a three-page welcome pager and then leaves it for the login screen or the main screen.
 * onCreate sets the window style, inflates the layout and calls initView. initView fills the pager
 * with one WelcomeFragment per page, fades pages as they scroll and lights the indicator image
 * that matches the selected page. Each fragment inflates its own layout and animates its icons
 * when it becomes visible. The go button on the last page picks the next activity by whether a
 * stored user session exists, saves the app version code through UserData, and finishes this
 * activity.
 */
package com.mirorix.uniona;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Pages shown by the pager, in order; its size is the adapter's page count.
     */
    private List<Fragment> mLists;
    /**
     * Indicator images, one per page and in the same order. onPageSelected indexes this list with
     * positions taken from mLists, so both lists must keep the same length.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private FragmentPagerAdapter mAdapter;

    /**
     * TargetApi marks the KitKat-only window flags used in the first branch, which runs only on
     * API levels above JELLY_BEAN_MR2.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat up, the status and navigation bars become translucent so the content is
        // drawn behind them; older versions hide the status bar with fullscreen instead.
        if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The content view must be set before initView, because initView looks up the views with
        // findViewById.
        setContentView(R.layout.activity_welcome);
        initView();
    }

    private void initView() {

        imageViews.add((ImageView) findViewById(R.id.imageView1));
        imageViews.add((ImageView) findViewById(R.id.imageView2));
        imageViews.add((ImageView) findViewById(R.id.imageView3));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mLists = new ArrayList<Fragment>();
        // Each fragment gets its page index 0, 1 or 2, which decides its layout and animation.
        WelcomeFragment welcomeFragment1 = new WelcomeFragment(0);
        WelcomeFragment welcomeFragment2 = new WelcomeFragment(1);
        WelcomeFragment welcomeFragment3 = new WelcomeFragment(2);
        mLists.add(welcomeFragment1);
        mLists.add(welcomeFragment2);
        mLists.add(welcomeFragment3);

        // The adapter serves the prebuilt fragments straight from mLists, so position n always
        // maps to welcome page n.
        mAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mLists.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mLists.get(position);
            }
        };

        viewPager.setAdapter(mAdapter);
        // A limit of 3 is more than the two neighbours a three-page pager needs, so every page's
        // fragment stays created while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha falls linearly with distance from the centre: position 0 gives |0-1| = 1
                // (opaque), ±0.5 gives 0.5, and ±1 gives 0, so the leaving and arriving pages
                // cross-fade.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setAlpha(normalizedposition);
            }
        });
        // Only onPageSelected reacts; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imageViews.get(position).setImageResource(R.drawable.switch_icon_pressed);
                // Shows the pressed drawable on the selected indicator and the normal drawable on
                // every other one, so exactly one indicator is lit.
                for (int i = 0; i < mLists.size(); i++) {
                    if (i == position) {
                        imageViews.get(i).setImageResource(R.drawable.switch_icon_pressed);
                    } else {
                        imageViews.get(i).setImageResource(R.drawable.switch_icon_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A static nested class, so the framework can recreate it through the no-argument constructor
     * without holding the activity.
     */
    public static class WelcomeFragment extends Fragment {

        /**
         * Page index 0, 1 or 2; any other value is handled like the last page.
         */
        int page;
        View rootView;

        public WelcomeFragment() {
        }

        /**
         * The index also goes into the arguments Bundle, because only the arguments survive when
         * the framework recreates the fragment with the empty constructor.
         */
        public WelcomeFragment(int page) {
            this.page = page;
            Bundle args = new Bundle();
            args.putInt("page", page);
            setArguments(args);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Rereads the index from the arguments, so the value is right even when the field was
            // never set by the constructor.
            page = getArguments().getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // Pages 0 and 1 just inflate a layout; only the last page wires up a button.
            if (page == 0) {
                rootView = inflater.inflate(R.layout.fragment_welcome1, container, false);
            } else if(page == 1) {
                rootView = inflater.inflate(R.layout.fragment_welcome2, container, false);
            } else {
                // Any page other than 0 or 1 inflates the final layout and attaches the go button
                // listener.
                rootView = inflater.inflate(R.layout.fragment_welcome3, container, false);
                ImageView goImageView = (ImageView) rootView.findViewById(R.id.button_go);
                goImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty stored session means nobody is logged in, so the login screen
                        // opens; otherwise the main screen opens directly.
                        if (UserData.getUSER_SESSION(getActivity()).equals("")) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                        // Stores the current version code through UserData after either choice.
                        UserData.setFristOpen(getActivity(), AppUtils.getVersionCode(getActivity()));
                        getActivity().overridePendingTransition(R.anim.activity_slide_in_right, R.anim.not_anim);
                        // Finishing removes the welcome screen from the back stack, so Back does
                        // not return to it.
                        getActivity().finish();
                    }
                });
            }

            return rootView;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The animation runs only when the pager marks this page as visible and its view is on
            // screen; the isVisible check stops rootView from being read before onCreateView has
            // run.
            if (isVisibleToUser && isVisible()) {
                switch (page) {
                    case 1:

                        final ImageView icon1 = (ImageView) rootView.findViewById(R.id.imageView2);
                        final ImageView icon2 = (ImageView) rootView.findViewById(R.id.imageView3);
                        final ImageView icon3 = (ImageView) rootView.findViewById(R.id.imageView4);
                        final ImageView icon4 = (ImageView) rootView.findViewById(R.id.imageView5);

                        icon1.setVisibility(View.VISIBLE);
                        icon2.setVisibility(View.VISIBLE);
                        icon3.setVisibility(View.VISIBLE);
                        icon4.setVisibility(View.VISIBLE);

                        // Each icon slides in from 200 px to the left (-200) or right (200) of its
                        // layout position to 0 while fading from alpha 0 to 1.
                        ObjectAnimator icon1Move = ObjectAnimator.ofFloat(icon1, "translationX", -200, 0f);
                        ObjectAnimator icon1Anim = ObjectAnimator.ofFloat(icon1, "alpha", 0f, 1f);
                        ObjectAnimator icon2Move = ObjectAnimator.ofFloat(icon2, "translationX", 200, 0f);
                        ObjectAnimator icon2Anim = ObjectAnimator.ofFloat(icon2, "alpha", 0f, 1f);
                        ObjectAnimator icon3Move = ObjectAnimator.ofFloat(icon3, "translationX", 200, 0f);
                        ObjectAnimator icon3Anim = ObjectAnimator.ofFloat(icon3, "alpha", 0f, 1f);
                        ObjectAnimator icon4Move = ObjectAnimator.ofFloat(icon4, "translationX", -200, 0f);
                        ObjectAnimator icon4Anim = ObjectAnimator.ofFloat(icon4, "alpha", 0f, 1f);

                        // All eight animators are chained with with(), so they start together.
                        AnimatorSet set = new AnimatorSet();
                        set.play(icon1Move)
                                .with(icon1Anim)
                                .with(icon2Move)
                                .with(icon2Anim)
                                .with(icon3Move)
                                .with(icon3Anim)
                                .with(icon4Move)
                                .with(icon4Anim);
                        // The whole set lasts 300 ms and replays every time the page becomes
                        // visible again.
                        set.setDuration(300).start();
                        break;
                    // The last page animates six icons the same way, with a mix of left and right
                    // entry directions.
                    case 2:

                        final ImageView icon21 = (ImageView) rootView.findViewById(R.id.imageView2);
                        final ImageView icon22 = (ImageView) rootView.findViewById(R.id.imageView3);
                        final ImageView icon23 = (ImageView) rootView.findViewById(R.id.imageView4);
                        final ImageView icon24 = (ImageView) rootView.findViewById(R.id.imageView5);
                        final ImageView icon25 = (ImageView) rootView.findViewById(R.id.imageView6);
                        final ImageView icon26 = (ImageView) rootView.findViewById(R.id.imageView7);

                        icon21.setVisibility(View.VISIBLE);
                        icon22.setVisibility(View.VISIBLE);
                        icon23.setVisibility(View.VISIBLE);
                        icon24.setVisibility(View.VISIBLE);
                        icon25.setVisibility(View.VISIBLE);
                        icon26.setVisibility(View.VISIBLE);

                        ObjectAnimator icon21Move = ObjectAnimator.ofFloat(icon21, "translationX", -200, 0f);
                        ObjectAnimator icon21Anim = ObjectAnimator.ofFloat(icon21, "alpha", 0f, 1f);
                        ObjectAnimator icon22Move = ObjectAnimator.ofFloat(icon22, "translationX", -200, 0f);
                        ObjectAnimator icon22Anim = ObjectAnimator.ofFloat(icon22, "alpha", 0f, 1f);
                        ObjectAnimator icon23Move = ObjectAnimator.ofFloat(icon23, "translationX", 200, 0f);
                        ObjectAnimator icon23Anim = ObjectAnimator.ofFloat(icon23, "alpha", 0f, 1f);
                        ObjectAnimator icon24Move = ObjectAnimator.ofFloat(icon24, "translationX", -200, 0f);
                        ObjectAnimator icon24Anim = ObjectAnimator.ofFloat(icon24, "alpha", 0f, 1f);
                        ObjectAnimator icon25Move = ObjectAnimator.ofFloat(icon25, "translationX", 200, 0f);
                        ObjectAnimator icon25Anim = ObjectAnimator.ofFloat(icon25, "alpha", 0f, 1f);
                        ObjectAnimator icon26Move = ObjectAnimator.ofFloat(icon26, "translationX", 200, 0f);
                        ObjectAnimator icon26Anim = ObjectAnimator.ofFloat(icon26, "alpha", 0f, 1f);

                        AnimatorSet set2 = new AnimatorSet();
                        set2.play(icon21Move)
                                .with(icon21Anim)
                                .with(icon22Move)
                                .with(icon22Anim)
                                .with(icon23Move)
                                .with(icon23Anim)
                                .with(icon24Move)
                                .with(icon24Anim)
                                .with(icon25Move)
                                .with(icon25Anim)
                                .with(icon26Move)
                                .with(icon26Anim);
                        set2.setDuration(300).start();
                        break;
                    // Page 0 has no entry animation.
                    default:
                        break;
                }
            }
        }
    }
}
