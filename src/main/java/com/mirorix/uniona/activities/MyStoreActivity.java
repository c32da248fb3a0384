/*
 * Shows a store page: a header filled from the server's storeInfo object, and one ListView that
 * switches between two paged lists, index 0 and index 1 in the page, isRefreshing and loadedAll
 * arrays. network fetches one page of one list and stores the rows through MyStoreData. It then
 * rebuilds or refreshes the adapter and fixes the ListView height so every row is laid out at
 * once, while onBottom asks for the next page of whichever list is showing. Pull-to-refresh, the
 * startup post, a successful background update and a "myStore" event all reset both lists to page
 * 1 and reload them. Tapping the background starts a chain: camera or gallery, crop into tempFile,
 * upload the file, then POST the returned URL as store_brand.
 */
package com.mirorix.uniona.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mirorix.uniona.tools.NetTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.adpter.MyStoreListViewAdapter;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.data.MyStoreData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.photo.ShangjiaActivity;
import com.mirorix.uniona.util.BitmapUtils;
import com.mirorix.uniona.util.DensityUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.MyScrollView;
import com.mirorix.uniona.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyScrollView.OnScrollListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView shareImageView, cardImageView, storeLogoImageView, storeBgImageView;
	private TextView storeInfoTextView, wechatTextView, storeNameTextView, textViewNewAdd, textViewNewShare, textViewNewAdd2, textViewNewShare2;
	private LinearLayout topNavLayout, layoutAdd, layoutManager;
	private ListView listView;
	private View listViewFooter;
	private MyStoreListViewAdapter adapter;
	private MyScrollView scrollView;
	/**
	 * Picks which list index the tab, footer, item-click and paging handlers work on: true means
	 * list 0, false means list 1.
	 */
	private boolean goodsListShowing = true;// 显示新上架商品，否则显示新分销
	List<String> list = new ArrayList<String>();
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Next page number for each list, where index 0 is the list whose responses also refresh the
	 * header. Both are set back to 1 on every full reload.
	 */
	private int[] page = { 1, 1 };// 商店、分销
	/**
	 * isRefreshing[i] stays true while a request for list i is in flight, and onBottom sends no
	 * further page request for that list until the response or error handler clears it.
	 */
	private boolean[] isRefreshing = new boolean[2];
	/**
	 * loadedAll[i] turns true once a response for list i carries fewer than 10 rows. After that,
	 * network sends nothing for that list until a full reload clears the flag.
	 */
	private boolean[] loadedAll = new boolean[2];
	/**
	 * Holds the storeInfo object from the latest successful response of either list; showShare
	 * reads its name, description, id and logo from here.
	 */
	private JSONObject storeInfoJsonObject;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * A single file shared by the camera output, the crop output and the upload, so each step
	 * overwrites what the previous step wrote.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory() + "/storeapp/temp.JPEG");// 照片临时存储位置
	/**
	 * Set from the upload response body and sent by postStoreInfo as the store_brand form field.
	 */
	private String imageUrl = "";// 商店背景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystore);
		initActionBar("我的商店");
		initView();
	}

	private void initView() {
		storeBgImageView = (ImageView) findViewById(R.id.imageView_mystore_bg);
		storeLogoImageView = (ImageView) findViewById(R.id.imageView_store);
		shareImageView = (ImageView) findViewById(R.id.imageView_share);
		cardImageView = (ImageView) findViewById(R.id.imageView_card);
		storeNameTextView = (TextView) findViewById(R.id.textView_storeName);
		wechatTextView = (TextView) findViewById(R.id.textView_wechat);
		storeInfoTextView = (TextView) findViewById(R.id.textView_storeInfo);
		textViewNewAdd = (TextView) findViewById(R.id.textView_newAdd);
		textViewNewShare = (TextView) findViewById(R.id.textView_newShare);
		textViewNewAdd2 = (TextView) findViewById(R.id.textView_newAdd2);
		textViewNewShare2 = (TextView) findViewById(R.id.textView_newShare2);
		layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		layoutManager = (LinearLayout) findViewById(R.id.layout_manager);
		layoutAdd.setOnClickListener(this);
		layoutManager.setOnClickListener(this);
		textViewNewAdd.setOnClickListener(this);
		textViewNewAdd2.setOnClickListener(this);
		textViewNewShare.setOnClickListener(this);
		textViewNewShare2.setOnClickListener(this);
		cardImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		storeLogoImageView.setOnClickListener(this);
		storeBgImageView.setOnClickListener(this);
		topNavLayout = (LinearLayout) findViewById(R.id.layou_topNav);
		listView = (ListView) findViewById(R.id.listView_list);
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listView.addFooterView(listViewFooter);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollListener(this);
		// 设置刷新不同色
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		// Flags and page counters are reset before calling network, because network sends no
		// request for a list whose loadedAll flag is still set.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadedAll[0] = false;
				loadedAll[1] = false;
				page[0] = 1;
				network(MyStoreActivity.this, 1, 0);
				page[1] = 1;
				network(MyStoreActivity.this, 1, 1);
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
				((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
			}
		});
		mSwipeLayout.setColorSchemeResources(R.color.main_color, android.R.color.holo_blue_light);
		// The first load runs on the UI thread after 100 ms, shows the spinner and does the same
		// reset as a pull-to-refresh.
		mSwipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(true);
				loadedAll[0] = false;
				loadedAll[1] = false;
				page[0] = 1;
				network(MyStoreActivity.this, 1, 0);
				page[1] = 1;
				network(MyStoreActivity.this, 1, 1);
			}
		}, 100);
	}

	/**
	 * page is the page number passed to ApiData.getMyStoreUrl, and listNum (0 or 1) picks the list
	 * and its slots in the state arrays. Each call uses the app's one Volley queue and returns at once
	 * when that list is marked fully loaded.
	 */
	private void network(final Context context, final int page, final int listNum) {
		if (!loadedAll[listNum]) {
			isRefreshing[listNum] = true;
			RequestQueue queue = NetTools.getRequestQueue(context);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getMyStoreUrl(listNum, page), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								storeInfoJsonObject = jsonObject.getJSONObject("storeInfo");
								// A page is taken to hold 10 rows. For example, 10 rows keep
								// paging open, while 7 rows mark the list complete and switch the
								// footer to its no-more text.
								loadedAll[listNum] = (jsonArray.length() < 10) ? true : false;
								if (loadedAll[listNum]) {
									((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
									((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
								}
								// Page 1 replaces the stored rows (second argument true) and
								// installs a fresh adapter if its list shows, and later pages append (false) and
								// only notify the existing adapter. Only list 0 responses update
								// the header.
								if (listNum == 0) {
									if (page == 1) {
										MyStoreData.setMyGoodList(jsonArray, true);
										if (goodsListShowing) {
											adapter = new MyStoreListViewAdapter(context);
											listView.setAdapter(adapter);
										}
									} else {
										MyStoreData.setMyGoodList(jsonArray, false);
										adapter.notifyDataSetChanged();
									}
									setStoreInfo(jsonObject);
								} else {
									if (page == 1) {
										MyStoreData.setMyShareList(jsonArray, true);
										if (!goodsListShowing) {
											adapter = new MyStoreListViewAdapter(context, 1);
											listView.setAdapter(adapter);
										}
									} else {
										MyStoreData.setMyShareList(jsonArray, false);
										adapter.notifyDataSetChanged();
									}
								}
								// Re-set on every response because the adapter may have just been
								// replaced.
								listView.setOnItemClickListener(MyStoreActivity.this);
								// Must run after the adapter has its data, since the height is the
								// sum of the rows the adapter reports now.
								setListViewHeightBasedOnChildren(listView);
								isRefreshing[listNum] = false;
								// The spinner is hidden 300 ms later. Both lists' responses do
								// this, so whichever arrives first ends the spinner.
								mSwipeLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										mSwipeLayout.setRefreshing(false);
									}
								}, 300);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after success and after a JSON failure alike, so the footer's
							// empty-state text matches the list now showing.
							listviewFooterAction();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Clearing isRefreshing lets a later onBottom send a request for this
							// list again, and for this same page, which has not arrived.
							T.showShort(MyStoreActivity.this, V.errorDecode(error));
							isRefreshing[listNum] = false;
							MyStoreActivity.this.page[listNum] = page - 1;
							mSwipeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									mSwipeLayout.setRefreshing(false);
								}
							}, 300);
						}
					});
			queue.add(jsonObjectRequest);
		}
	}

	/**
	 * Reads five fields of storeInfo in order. A missing field throws, and the fields after it are
	 * left unchanged. The logo URL gets "_100" appended before loading.
	 */
	private void setStoreInfo(JSONObject jsonObject) {
		try {
			imageLoader.displayImage(jsonObject.getJSONObject("storeInfo").getString("store_brand"), storeBgImageView);
			imageLoader.displayImage(jsonObject.getJSONObject("storeInfo").getString("store_logo") + "_100", storeLogoImageView);
			storeNameTextView.setText(jsonObject.getJSONObject("storeInfo").getString("store_name"));
			wechatTextView.setText(jsonObject.getJSONObject("storeInfo").getString("store_weixin"));
			storeInfoTextView.setText(jsonObject.getJSONObject("storeInfo").getString("store_desc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the list now showing is empty, the footer text becomes a call to action, and tapping it
	 * opens ShangjiaActivity for list 0 or FenxiaoActivity for list 1. Otherwise the footer text
	 * keeps whatever network or showList last wrote.
	 */
	private void listviewFooterAction() {
		if (goodsListShowing) {
			if (MyStoreData.getMyGoodList().size() == 0) {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("还没有商品，点击立即上架商品");
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setClickable(true);
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyStoreActivity.this, ShangjiaActivity.class);
						startActivity(intent);
					}
				});
			} else {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setClickable(true);
			}
		} else {
			if (MyStoreData.getMyShareList().size() == 0) {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("还没有商品，点击马上去分销");
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setClickable(true);
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyStoreActivity.this, FenxiaoActivity.class);
						startActivity(intent);
					}
				});
			} else {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setClickable(true);
			}
		}

	}

	/**
	 * Sums the measured height of every adapter row plus one divider between each pair. For
	 * example, 3 rows of 120 px with 2 px dividers give 360 + 2 * 2 = 364. Once a footer is added,
	 * getAdapter returns the wrapping adapter, so the footer row is counted too.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// There is no adapter before the first response installs one, so the height is left as it
		// is.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Each tab pair, newAdd/newAdd2 and newShare/newShare2, does the same thing, so either copy of
	 * the tab bar switches lists.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageView_share:
			showShare(v);
			break;
		case R.id.textView_newAdd:
			goodsListShowing = true;
			showList(true);
			break;
		case R.id.textView_newShare:
			goodsListShowing = false;
			showList(false);
			break;
		case R.id.layout_add:
			intent.setClass(MyStoreActivity.this, ShangjiaActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView_mystore_bg:
			showDialog();
			break;
		case R.id.imageView_store:
			intent.setClass(MyStoreActivity.this, MyStoreEditActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView_card:
			intent.setClass(MyStoreActivity.this, CardAcrivity.class);
			startActivity(intent);
			break;
		case R.id.layout_manager:
			intent.setClass(MyStoreActivity.this, ManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.textView_newAdd2:
			goodsListShowing = true;
			showList(true);
			break;
		case R.id.textView_newShare2:
			goodsListShowing = false;
			showList(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the share title, description, link and image from storeInfoJsonObject. If no answer has
	 * brought it yet, or a field is missing, the popup is not shown.
	 */
	private void showShare(View v) {
		if (storeInfoJsonObject == null) {
			return;
		}
		try {
			SharePopupWindow.getInstance(MyStoreActivity.this).setShareContent("欢迎光临" + storeInfoJsonObject.getString("store_name") + "的商店！",
					storeInfoJsonObject.getString("store_desc"), "http://shop.storeapp.example/uniona/mystore/see/" + storeInfoJsonObject.getString("un_uid"),
					storeInfoJsonObject.getString("store_logo")).show(v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The negative button opens the camera and the positive button opens the gallery, and both
	 * results come back through onActivityResult under their own request codes.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("背景设置").setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The old file is deleted first, so the exists check in onActivityResult passes
				// only if the camera wrote a new photo.
				tempFile.delete();
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				// 拍照之后内容传给 onActivityResult
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}
		}).setPositiveButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 在相册中选取
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on requestCode alone: a capture or gallery pick goes to the crop at size 300,
		// and a crop result goes to setPicToView. A gallery cancel returns null data and stops the
		// chain.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			if (tempFile.exists()) {
				startPhotoZoom(Uri.fromFile(tempFile), 300);
			}
			break;
		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
			if (data != null)
				startPhotoZoom(data.getData(), 300);
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			if (data != null)
				setPicToView();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 处理选择图片后返回的结果(剪裁过的图片)
	private void setPicToView() {
		// Decodes the cropped image from tempFile and starts the upload, then shows the picture
		// locally without waiting for the upload to finish.
		Bitmap photo = BitmapUtils.decodeUri(this, Uri.fromFile(tempFile));
		// 上传图片
		uploadImages(tempFile);
		Drawable drawable = new BitmapDrawable(getResources(), photo);
		storeBgImageView.setImageDrawable(drawable);
	}

	/**
	 * Shows a 0–100 progress dialog and sends the file as the multipart field "file". On success
	 * the response body becomes imageUrl and postStoreInfo runs, and on failure the dialog is
	 * simply closed.
	 */
	private void uploadImages(File img) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setTitle("上传");
		pDialog.setMessage("上传中，请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setProgress(0);
		pDialog.setMax(100);
		pDialog.show();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("file", img);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.storeapp.example/uniona/appapi/forupload", requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("Lee", "current:" + current + "___total:" + total);
				if (isUploading) {
					// Converts bytes to a percentage. For example, 512 of 2048 bytes sent gives
					// 512 * 100 / 2048 = 25.
					pDialog.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("Lee", "UploadImage:" + responseInfo.result);
				imageUrl = responseInfo.result;
				pDialog.dismiss();
				postStoreInfo();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				pDialog.dismiss();
			}
		});
	}

	/**
	 * POSTs only store_brand to the edit URL. When the reply's "error" field is false, both lists
	 * and the header reload after 100 ms, the same way a pull-to-refresh does.
	 */
	private void postStoreInfo() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiData.getStoreEditUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("Lee", "POST:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A reply that is not JSON, or has no "error" field, throws and shows no
					// message.
					if (jsonObject.getBoolean("error")) {
						T.showShort(MyStoreActivity.this, "更新失败，请重试！");
					} else {
						T.showShort(MyStoreActivity.this, "更新成功！");
						mSwipeLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mSwipeLayout.setRefreshing(true);
								loadedAll[0] = false;
								loadedAll[1] = false;
								page[0] = 1;
								network(MyStoreActivity.this, 1, 0);
								page[1] = 1;
								network(MyStoreActivity.this, 1, 1);
							}
						}, 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				T.showShort(MyStoreActivity.this, V.errorDecode(error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley reads these form fields when it sends the request, so imageUrl must
				// already hold the upload result, which it does because this runs from the
				// upload's onSuccess.
				Map<String, String> map = new HashMap<String, String>();
				map.put("store_brand", imageUrl);
				Log.i("lee", "imageUrl:" + imageUrl);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Asks the crop activity for a 2:1 area with output size*2 by size, so size 300 gives 600 ×
	 * 300. The result is written to tempFile and reported under PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size * 2);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * showGoods true shows list 0 and false shows list 1. Each switch installs a new adapter, resizes
	 * the ListView, colors both copies of the tabs and resets the footer. If the chosen list is
	 * already fully loaded, its page counter is decremented.
	 */
	private void showList(boolean showGoods) {
		if (!showGoods) {
			listView.setAdapter(adapter = new MyStoreListViewAdapter(this, 1));
			setListViewHeightBasedOnChildren(listView);
			textViewNewAdd.setTextColor(getResources().getColor(R.color.gray_text_color));
			textViewNewAdd2.setTextColor(getResources().getColor(R.color.gray_text_color));
			textViewNewShare.setTextColor(getResources().getColor(R.color.main_color));
			textViewNewShare2.setTextColor(getResources().getColor(R.color.main_color));
			if (loadedAll[1]) {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
				((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
				page[1]--;
			} else {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
				((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
			}
			listviewFooterAction();
		} else {
			listView.setAdapter(adapter = new MyStoreListViewAdapter(this));
			setListViewHeightBasedOnChildren(listView);
			textViewNewAdd.setTextColor(getResources().getColor(R.color.main_color));
			textViewNewAdd2.setTextColor(getResources().getColor(R.color.main_color));
			textViewNewShare.setTextColor(getResources().getColor(R.color.gray_text_color));
			textViewNewShare2.setTextColor(getResources().getColor(R.color.gray_text_color));
			if (loadedAll[0]) {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("没有更多了……");
				((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.GONE);
				page[0]--;
			} else {
				((TextView) listViewFooter.findViewById(R.id.textView_loading)).setText("正在加载……");
				((ProgressBar) listViewFooter.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
			}
			listviewFooterAction();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has a position past the stored rows, so those taps return early. The
		// row's "id" is parsed as an int and passed on as itemId.
		int intentId = 0;
		if (goodsListShowing) {
			if (position >= MyStoreData.getMyGoodList().size()) {
				return;
			}
			intentId = Integer.parseInt(MyStoreData.getMyGoodList().get(position).get("id"));
		} else {
			if (position >= MyStoreData.getMyShareList().size()) {
				return;
			}
			intentId = Integer.parseInt(MyStoreData.getMyShareList().get(position).get("id"));
		}
		Intent intent = new Intent(MyStoreActivity.this, ShareItemDetailActivity.class);
		intent.putExtra("itemId", intentId);
		startActivity(intent);

	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The second tab bar appears only once the scroll offset reaches 330 dp converted to
		// pixels, and hides again above that.
		if (y >= DensityUtils.dp2px(330)) {
			topNavLayout.setVisibility(View.VISIBLE);
		} else {
			topNavLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTop() {

	}

	@Override
	public void onBottom() {
		// The pre-increment asks for the next page, so after page 1 the request is for page 2.
		// isRefreshing keeps a second bottom hit from sending the same page again while one is in
		// flight.
		if (goodsListShowing) {
			if (!isRefreshing[0]) {
				network(MyStoreActivity.this, ++page[0], 0);
			}
		} else {
			if (!isRefreshing[1]) {
				network(MyStoreActivity.this, ++page[1], 1);
			}
		}
	}

	/**
	 * Called by EventBus on the main thread. "myStore" triggers a full reload of both lists, while
	 * "mystoreNotify" only resizes the list and updates the footer.
	 */
	public void onEventMainThread(RefreshActionEvent event) {
		if (event.getAction().equals("myStore")) {
			mSwipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
					loadedAll[0] = false;
					loadedAll[1] = false;
					page[0] = 1;
					network(MyStoreActivity.this, 1, 0);
					page[1] = 1;
					network(MyStoreActivity.this, 1, 1);
				}
			}, 100);
		} else if (event.getAction().equals("mystoreNotify")) {
			setListViewHeightBasedOnChildren(listView);
			listviewFooterAction();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Exceptions are swallowed, such as a repeated registration when onStart runs again on the
		// same instance.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters when the activity is destroyed, so events are still received while it is
		// stopped but alive.
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
	}
}
