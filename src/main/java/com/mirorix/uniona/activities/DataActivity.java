/*
 * Shows a two-page statistics screen: a ViewPager holding a flow fragment and an income fragment,
 * two tab labels above it, and a tabline bar that slides under the active label. onCreate builds
 * the pager and its listeners, then sizes the tabline from the screen width, then sends one Volley
 * JSON request. The response fills the shared static list and posts a sticky event, which the
 * fragments can use as the signal to read it. Tab clicks and swipes both move the pager, and page
 * selection recolors the labels.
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
import com.mirorix.uniona.event.DataActionEvent;
import com.mirorix.uniona.fragment.FragmentFlow;
import com.mirorix.uniona.fragment.FragmentIncome;
import com.mirorix.uniona.util.L;
import com.mirorix.uniona.util.V;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends BaseSwipeBackActivity implements View.OnClickListener{
	//tabline长度，屏幕宽度
	private int lineWidth,screenWidth;
	private ViewPager viewPager;
	/**
	 * Order matters: index 0 is the flow page and index 1 the income page, which is what onClick
	 * and onPageSelected assume.
	 */
	private List<Fragment> mLists;
	private FragmentPagerAdapter mAdapter;
	private TextView tabline,flowTextView,moneyTextView;
	/**
	 * Static, so it outlives the activity; each successful response refills it with nine entries.
	 */
	public static List<String> data=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		initActionBar("数据统计");
		//初始化view
		initView();
		//tabline的初始化设置
		initTabline();
		network();
	}
	/**
	 * Makes the tabline a quarter of the screen width; the screenWidth stored here is also what
	 * onPageScrolled uses to place the bar.
	 */
	private void initTabline() {
		tabline=(TextView) findViewById(R.id.textView_tabline);
		Display display=getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dMetrics=new DisplayMetrics();
		display.getMetrics(dMetrics);
		screenWidth=dMetrics.widthPixels;
		lineWidth=screenWidth/4;
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) tabline.getLayoutParams();
		lp.width=lineWidth;
		tabline.setLayoutParams(lp);
	}
	private void initView() {
		flowTextView=(TextView) findViewById(R.id.textView_flow);
		moneyTextView=(TextView) findViewById(R.id.textView_money);
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		flowTextView.setOnClickListener(this);
		moneyTextView.setOnClickListener(this);
		mLists=new ArrayList<Fragment>();
		FragmentFlow fragment1=new FragmentFlow();
		FragmentIncome fragment2=new FragmentIncome();
		mLists.add(fragment1);
		mLists.add(fragment2);
		mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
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
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Alpha is the distance of |position| from 1: the centered page (0) gets 1, a
				// half-swiped page (±0.5) gets 0.5, and a page one full width away (±1) gets 0.
				float normalizedposition=Math.abs(Math.abs(position)-1);
			    page.setAlpha(normalizedposition);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only page 0 highlights the flow label; every other position highlights the money
				// label.
				if(position==0){
					flowTextView.setTextColor(getResources().getColor(R.color.main_color));
					moneyTextView.setTextColor(getResources().getColor(R.color.gray_text_color));
				}else{
					flowTextView.setTextColor(getResources().getColor(R.color.gray_text_color));
					moneyTextView.setTextColor(getResources().getColor(R.color.main_color));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int px) {
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) tabline.getLayoutParams();
				// Centers the quarter-width bar within the current half of the screen. With a
				// width of 1080 the bar is 270 wide: page 0 gives a margin of 135 (spanning 135 to
				// 405, centered in 0 to 540), page 1 gives 675, and halfway through the swipe
				// (offset 0.5) gives 405.
				lp.leftMargin=(int) (screenWidth/8+screenWidth/2*offset+screenWidth/2*position);
				tabline.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	private void network() {
		Log.i("Lee",ApiData.getDataUrl());
		RequestQueue requestQueue=NetTools.getRequestQueue(DataActivity.this);
		JsonObjectRequest request=new JsonObjectRequest(ApiData.getDataUrl(),null,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The list is cleared before parsing, so if any key or "count" is missing, the
					// JSONException leaves it partly filled and no event is posted.
					data.clear();
					data.add(response.getJSONObject("a").getString("count"));
					data.add(response.getJSONObject("b").getString("count"));
					data.add(response.getJSONObject("c").getString("count"));
					// Holds the "e" count divided by the "c" count, times 100 (a percent), stored as text.
					// If "c" is 0 the double division does not throw; it gives Infinity or NaN,
					// and that string is added.
					data.add(response.getJSONObject("e").getDouble("count")/response.getJSONObject("c").getDouble("count")*100+"");
					// The index of each value follows the order of these adds: a 0, b 1, c 2,
					// ratio 3, d 4, e 5, f 6, then "h" at 7 before "g" at 8.
					data.add(response.getJSONObject("d").getString("count"));
					data.add(response.getJSONObject("e").getString("count"));
					data.add(response.getJSONObject("f").getString("count"));
					data.add(response.getJSONObject("h").getString("count"));
					data.add(response.getJSONObject("g").getString("count"));
				// Posted sticky only after all nine values are added, so listeners can read the whole
				// list once they receive it, also those that register after it.
				EventBus.getDefault().postSticky(new DataActionEvent(true));
				Log.i("Lee",data.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
					// A failed request is only logged; the list keeps its previous content and no
					// event is posted.
					L.i(V.errorDecode(error));
			}
		});
		requestQueue.add(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_flow:
			// Setting the item fires the page change listener, which recolors the labels and moves
			// the tabline just as a swipe would.
			viewPager.setCurrentItem(0);
			break;
		case R.id.textView_money:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
