/*
 * Home screen that, when created, tints the status bar, sets up the shared image loader and sends
 * several Volley requests whose callbacks fill in the screen. These are an account check that may
 * open phone binding or store editing and close this screen, a version check, the home statistics,
 * and the advertisement images for an auto-scrolling pager with a row of position dots. The
 * message icon and the farm, data and wallet areas share one click handler that opens their
 * screens. Pressing back twice within three seconds ends the app, and destroying the screen clears
 * the image and file caches.
 */
package com.mirorix.uniona;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mirorix.uniona.activities.ChartsActivity;
import com.mirorix.uniona.activities.FarmActivity;
import com.mirorix.uniona.activities.MsgCenterActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.MyWalletActivity;
import com.mirorix.uniona.activities.NewBindPhoneActivity;
import com.mirorix.uniona.adpter.MainActGridViewAdapter;
import com.mirorix.uniona.adpter.MainActPagerAdapter;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.AppData;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.tools.VersionManager;
import com.mirorix.uniona.util.AppUtils;
import com.mirorix.uniona.util.DataCleanUtils;
import com.mirorix.uniona.util.DensityUtils;
import com.mirorix.uniona.util.ScreenUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.AutoScrollViewPager;
import com.mirorix.uniona.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable area it sets up, so onClick is the one place that
 * maps view ids to target screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AutoScrollViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private DisplayImageOptions options;
	private MyGridView gridView;
	private ImageView msgImageView;
	/**
	 * Set by the first back press and cleared by a delayed task three seconds later; while it is
	 * true, the next back press ends the app.
	 */
	private boolean backKeyToFinish = false;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The test is true for API 19 (KitKat) and later, which is why onCreate carries
		// @TargetApi; setStatusBar uses the same test, so the tinted bar is added exactly when the
		// status bar is translucent.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);
		// Must run after setContentView, because it looks up R.id.main in the inflated layout to
		// pad it down by the status-bar height.
		setStatusBar();
		// The loader must be initialised before loadSliderImagesUrl's callback calls displayImage
		// on it.
		initImgloader();
		NetTools.checkUsersession(this);
		checkUpdate(this);
		// The response to this request may start another screen and finish this one, even after
		// the rest of onCreate has run.
		checkUserInfo();

		// 消息中心实现
		msgImageView = (ImageView) findViewById(R.id.imageView_msg);
		msgImageView.setOnClickListener(this);
		// 广告自动轮播实现
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager_ad);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// The ad banner is kept at a 2:1 ratio of the screen width; for example, a 1080 px wide
		// display gives a 1080 x 540 banner.
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 2));
		loadSliderImagesUrl();
		// GridView实现
		gridView = (MyGridView) findViewById(R.id.gridView_menu);
		gridView.setAdapter(new MainActGridViewAdapter(this));
		// 我的管家实现
		LinearLayout farmLayout = (LinearLayout) findViewById(R.id.layout_farm);
		farmLayout.setOnClickListener(this);
		LinearLayout newdataLayout = (LinearLayout) findViewById(R.id.layout_newdata);
		newdataLayout.setOnClickListener(this);
		// 钱包实现
		RelativeLayout walletLayout = (RelativeLayout) findViewById(R.id.layout_wallet);
		walletLayout.setOnClickListener(this);

		gethomeDataNet();
	}

	private void gethomeDataNet() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getHomeDataUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// All five fields share one try block, so a missing key stops at that field and
				// leaves the later text views unfilled.
				try {
					((TextView) findViewById(R.id.textView_total_income)).setText(response.getString("reg_moneys"));
					((TextView) findViewById(R.id.textView_total_people)).setText(response.getString("reg_counts"));
					((TextView) findViewById(R.id.textView_today_income)).setText(response.getString("today_all_moneys"));
					((TextView) findViewById(R.id.textView_today_views)).setText(response.getString("today_visits"));
					((TextView) findViewById(R.id.textView_all_money)).setText(response.getString("all_money"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(MainActivity.this, V.errorDecode(error));
			}
		});
		requestQueue.add(jsonObjectRequest);
	}
	
	private void checkUserInfo() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getStoreEditUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Empty defaults mean a JSON error, such as a missing key, is treated the same as
				// an unset value and triggers the redirect below.
				String phone = "", storename = "";
				
				try {					
					phone = (response.getString("phone"));
					storename = (response.getString("store_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (phone.equals("") || storename.equals("")) {
					
					Intent intent = new Intent();
					// A missing phone takes priority: the user binds a phone first, with an extra
					// telling that screen to continue to store editing.
					if (phone.equals("")) {
						intent.setClass(MainActivity.this, NewBindPhoneActivity.class);
						intent.putExtra("toEditStoreInfo", true);
						
					}else if (!phone.equals("") && storename.equals("")) {
						// Only reached when a phone exists but the store name is empty; the extra
						// tells the edit screen to return here afterwards.
						intent.setClass(MainActivity.this, MyStoreEditActivity.class);
						intent.putExtra("toMainActivity", true);
						
					}
					startActivity(intent);
					
					// Finishing keeps the home screen off the back stack until the profile is
					// complete.
					finish();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(MainActivity.this, V.errorDecode(error));
			}
		});
		requestQueue.add(jsonObjectRequest);
		
		
	}
	
	private void loadSliderImagesUrl() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiData.getIndexImgUrl(), new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The raw array is stored first, then read back through AppData as a list of maps
				// whose "pic" entry is the image address for index i.
				AppData.setIndexImgList(response);
				ImageView imageView;
				for (int i = 0; i < response.length(); i++) {
					imageView = new ImageView(MainActivity.this);
					imageLoader.displayImage(AppData.getIndexImgList().get(i).get("pic"), imageView);
					imageViews.add(imageView);
				}

				viewPager.setAdapter(new MainActPagerAdapter(imageViews));
				// Starting at size * 1000 gives room to swipe backwards, and the start position
				// maps to dot 0 in onPageSelected: with 5 images, 5000 % 5 = 0.
				viewPager.setCurrentItem(imageViews.size() * 1000);
				// Pages advance every 3000 ms, and the scroll animation is stretched by a factor
				// of 3.
				viewPager.setInterval(3000);
				viewPager.setAutoScrollDurationFactor(3);
				viewPager.startAutoScroll();
				// Called after the pager is filled, because it creates one dot per entry in
				// imageViews.
				initImgFocus();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(MainActivity.this, V.errorDecode(error));
			}
		});
		requestQueue.add(jsonArrayRequest);
	}

	private void initImgFocus() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_imgFocus);
		// Clears old dots so that a repeated call rebuilds the row instead of adding to it.
		layout.removeAllViews();
		for (int i = 0; i < imageViews.size(); i++) {
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.circle_normal);
			// Each dot is 8 dp square with a 2 dp margin on every side, so each dot takes 12 dp
			// along the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(8), DensityUtils.dp2px(8));
			lp.setMargins(DensityUtils.dp2px(2), DensityUtils.dp2px(2), DensityUtils.dp2px(2), DensityUtils.dp2px(2));
			textView.setLayoutParams(lp);
			layout.addView(textView);
		}
		// An empty image list leaves no child here, and so no dot to select.
		if (layout.getChildCount() > 0) layout.getChildAt(0).setBackgroundResource(R.drawable.circle_selected);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setBackgroundResource(R.drawable.circle_normal);
				}
				// The pager position is mapped to a dot by taking it modulo the image count; for
				// example, position 5003 with 5 images selects dot 3.
				layout.getChildAt(position % imageViews.size()).setBackgroundResource(R.drawable.circle_selected);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	protected void initImgloader() {
		// These options become the loader's defaults through defaultDisplayImageOptions below, so
		// they apply to displayImage calls such as the slider's, which pass none.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.ALPHA_8)// 降低图片的质量，可以适当节省内存空间
				.showImageOnLoading(R.drawable.image_loading)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_fail)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转
				.build();// 构建完成

		// Three loader threads run below normal priority and take image tasks first in, first out;
		// the disk cache is bounded at 50 MB and 100 files, with names taken from URL hash codes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13) // 缓存到内存的最大数据
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100) // 缓存到文件的最多数据
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options)
				.build();// 开始构建

		imageLoader.init(config);
	}

	/**
	 * Static and given only a Context, so any screen can start the version check, not just this
	 * one.
	 */
	public static void checkUpdate(final Context context) {
		RequestQueue requestQueue = NetTools.getRequestQueue(context);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://shop.example/api/api/android_ver/uniona", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("Jordan",response.toString());
				try {
					String verCode = response.getString("verCode");
					String verName = response.getString("ver");
					String downloadUrl = response.getString("url");
					String info = response.getString("dec");
					int isforced = response.getInt("must");//是否强制更新

					// The server's version code arrives as a string and is compared numerically
					// with the installed one; for example, installed 12 against "13" shows a
					// dialog, and "must" equal to 1 makes it the forced variant.
					if (AppUtils.getVersionCode(context) < Integer.parseInt(verCode)) {
						VersionManager versionManager = new VersionManager(context);
						if (isforced == 1) {//是否强制
							versionManager.showMustUpdateDialog(downloadUrl, verName, info);
						}else {
							versionManager.showUpdateDialog(downloadUrl, verName, info);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			// Failures of the version check are ignored, so no message is shown when it cannot be
			// reached.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader's in-memory bitmaps, then removes the app's internal cache, web view
		// cache and files.
		imageLoader.clearMemoryCache();
		DataCleanUtils.cleanInternalCache(this);
		DataCleanUtils.cleanWebviewCache(this);
		DataCleanUtils.cleanFiles(this);
	}

	private void setStatusBar() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(this));
			textView.setBackgroundResource(R.color.main_color);
			textView.setLayoutParams(lParams);
			LinearLayout layout = (LinearLayout) findViewById(R.id.main);
			layout.setPadding(0, ScreenUtils.getStatusHeight(this), 0, 0);
			ViewGroup view = (ViewGroup) getWindow().getDecorView();
			view.addView(textView);
		}

	}

	@Override
	public void onBackPressed() {
		// Each press schedules its own reset three seconds later; a second press before that reset
		// ends the app through Activities.finish().
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backKeyToFinish = false;
			}
		}, 3000);

		if (backKeyToFinish)
			Activities.finish();
		else
			T.showShort(MainActivity.this, "再按一次退出程序");

		backKeyToFinish = true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each case builds an explicit Intent to one screen; ids that are not listed fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.imageView_msg:
			intent.setClass(MainActivity.this, MsgCenterActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_farm:
			intent.setClass(this, FarmActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_newdata:
			intent.setClass(this, ChartsActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_wallet:
			intent.setClass(this, MyWalletActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
