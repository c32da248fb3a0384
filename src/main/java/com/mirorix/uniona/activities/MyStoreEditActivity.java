/*
 * Lets the user edit the store's logo, card background, name, WeChat ID and description. On
 * creation it fetches the current values from the store-edit endpoint and fills the views. Picking
 * an image goes from the camera or gallery through onActivityResult, an optional square crop and
 * an immediate multipart upload, whose reply replaces logoUrl or cardUrl. The shared action field
 * records which image is being changed; onClick must set it before the dialog opens, because every
 * later callback branches on it. Saving posts the URLs and text back to the same endpoint, while
 * preview passes them to CardAcrivity without saving.
 */
package com.mirorix.uniona.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.util.BitmapUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.UriUtils;
import com.mirorix.uniona.util.V;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreEditActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {
	private RelativeLayout logoLayout, cardLayout;
	private ImageView logo, card;
	private EditText name, wechat, info;
	private Button post;
	private Button preview;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared scratch image. The camera and crop intents are both told to write here, and
	 * setPicToView always decodes and uploads this file, so every image path must leave its result
	 * in it.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory()
			+ "/5243dian/temp.JPEG");
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * LOGO and CARD happen to equal the request codes 1 and 2, but they are only ever compared
	 * with action, never with requestCode.
	 */
	private final int LOGO = 1;
	private final int CARD = 2;
	/**
	 * Stays 0 until a layout is tapped; while it is 0, the camera and gallery branches of
	 * onActivityResult do nothing.
	 */
	private int action = 0;// 头像或者背景

	/**
	 * Start empty. network() fills them and a successful upload overwrites one, and postStoreInfo
	 * and preview send them as they are, so a save before the fetch returns sends empty strings.
	 */
	private String logoUrl = "", cardUrl = "";
	/**
	 * Read from the launching intent; when true, a successful save also starts MainActivity before
	 * this screen finishes.
	 */
	private boolean toMainActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_edit);
		toMainActivity = getIntent()
				.getBooleanExtra("toMainActivity", false);
		if(toMainActivity){
			T.showLong(this, "请完善您的店铺信息");
		}
		initActionBar("资料编辑");
		initView();
		network();
	}

	/**
	 * Offers camera or gallery for the image chosen by action; the title text only tells LOGO
	 * apart from every other value.
	 */
	private void showDialog() {
		String text = "";
		if (action == LOGO)
			text = "头像设置";
		else
			text = "背景设置";
		new AlertDialog.Builder(this)
				.setMessage(text)
				.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deleting the file first lets onActivityResult treat tempFile.exists() as
						// proof that the camera saved a new photo; otherwise a stale file would be
						// processed after a cancelled capture.
						tempFile.delete();
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intentFromCapture,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The picked image's Uri comes back in data.getData() under
						// PHOTO_REQUEST_GALLERY.
						Intent intentFromGallery = new Intent(
								Intent.ACTION_PICK, null);
						intentFromGallery.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*"); // 设置文件类型
						startActivityForResult(intentFromGallery,
								PHOTO_REQUEST_GALLERY);
					}
				}).show();
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a 1:1 crop with a size by size output (200 for the logo), written as JPEG to
		// tempFile. Return-data is also requested, but only the file is read afterwards.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例,这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("output", Uri.fromFile(tempFile));

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Decodes tempFile for display and starts the upload in the same step. The view changes at
	 * once, while logoUrl or cardUrl change only when the upload succeeds, so a save made in
	 * between still carries the old URL.
	 */
	private void setPicToView() {
		// 从文件中创建uri
		Uri uri = Uri.fromFile(tempFile);
		Bitmap bitmap = BitmapUtils.decodeUri(this, uri);
		// 上传图片
		uploadImages(tempFile);
		if (action == LOGO) {
			logo.setImageBitmap(bitmap);
		} else if (action == CARD) {
			card.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked; each branch uses tempFile.exists() or a non-null data to
		// decide whether a real result arrived.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (tempFile.exists()) {
				if (action == LOGO) {
					// Logo photos go through the 200 square crop. Card photos skip cropping: they
					// are passed through BitmapUtils.getimage with 500 by 500 limits and saved
					// before setPicToView.
					startPhotoZoom(Uri.fromFile(tempFile), 200);
				} else if (action == CARD) {
					BitmapUtils.save(BitmapUtils.getimage(tempFile.getPath(),
							500f, 500f));
					setPicToView();
				}
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			if (data != null && action == LOGO) {
				// Gallery URIs go straight to the crop for the logo; for the card the URI is first
				// turned into a file path by UriUtils.
				startPhotoZoom(data.getData(), 200);
			} else if (data != null && action == CARD) {
				// 处理图片，防止OOM、Bitmap数据过大
				BitmapUtils.save(BitmapUtils.getimage(
						UriUtils.toPath(this, data.getData()), 500f, 500f));
				setPicToView();
			}
			break;

		case PHOTO_REQUEST_CUT:
			// Any non-null intent counts as a finished crop; the cropped image itself is read from
			// tempFile, not from the returned data.
			if (data != null) {
				setPicToView();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		logoLayout = (RelativeLayout) findViewById(R.id.layout_logo);
		logo = (ImageView) findViewById(R.id.imageView_logo);
		card = (ImageView) findViewById(R.id.imageView_card);
		cardLayout = (RelativeLayout) findViewById(R.id.layout_card);
		name = (EditText) findViewById(R.id.editText_storeName);
		wechat = (EditText) findViewById(R.id.editText_wechat);
		info = (EditText) findViewById(R.id.editText_storeInfo);
		post = (Button) findViewById(R.id.button_save);
		preview = (Button) findViewById(R.id.button_preview);
		logoLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		post.setOnClickListener(this);
		preview.setOnClickListener(this);
	}

	/**
	 * Fetches the stored values with a GET (null body). The image views load each stored URL with
	 * "_100" appended, while the plain URL is kept in the fields for saving.
	 */
	private void network() {
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				ApiData.getStoreEditUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Every read is inside one try, so a missing key stops the rest. For
						// example, without store_weixin the WeChat and description fields stay
						// blank, though both URLs and the name are already set.
						try {
							logoUrl = response.getString("store_logo");
							cardUrl = response.getString("store_card_bg");
							imageLoader.displayImage(response
									.getString("store_logo") + "_100", logo);
							imageLoader.displayImage(
									response.getString("store_card_bg")
											+ "_100", card);
							name.setText(response.getString("store_name"));
							wechat.setText(response.getString("store_weixin"));
							info.setText(response.getString("store_desc"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						T.showShort(MyStoreEditActivity.this,
								V.errorDecode(e));
					}

				});
		mQueue.add(jsonRequest);
	}

	/**
	 * Posts img as the multipart field "file" and shows a horizontal progress dialog from 0 to
	 * 100; the plain response body is taken as the new image URL.
	 */
	private void uploadImages(File img) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setTitle("上传");
		pDialog.setMessage("上传中，请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setProgress(0);
		pDialog.setMax(100);
		pDialog.show();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("file", img);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/uniona/appapi/forupload", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("Lee", "current:" + current + "___total:" + total);
						if (isUploading) {
							// Integer percentage computed in long: 30720 of 102400 bytes gives
							// 30720*100/102400 = 30.
							pDialog.setProgress((int) (current * 100L / total));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("Lee", "UploadImage:" + responseInfo.result);
						// The target field is chosen from action as it is when the upload
						// completes, not when it started.
						if (action == LOGO) {
							logoUrl = responseInfo.result;
						} else if (action == CARD) {
							cardUrl = responseInfo.result;
						}
						pDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the dialog closes; the previous URL stays and no message
						// is shown.
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Sends the form fields from getParams to the store-edit URL and judges the outcome by the
	 * reply's boolean "error". On success it may start MainActivity, posts a RefreshActionEvent
	 * tagged "myStore" on the default EventBus, and finishes.
	 */
	private void postStoreInfo() {
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				ApiData.getStoreEditUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i("Lee", "POST:" + s);
						try {
							JSONObject json = new JSONObject(s);
							if (json.getBoolean("error")) {
								T.showShort(MyStoreEditActivity.this,
										"更新失败，请重试！");
							} else {
								T.showShort(MyStoreEditActivity.this, "更新成功！");
								if(toMainActivity){
									Intent intent = new Intent(MyStoreEditActivity.this, MainActivity.class);
									startActivity(intent);
								}
								EventBus.getDefault().post(
										new RefreshActionEvent("myStore"));
								finish();
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or has no "error" key, only prints a
							// trace; the user gets no message and the screen stays open.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						T.showShort(MyStoreEditActivity.this,
								V.errorDecode(e));
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("store_logo", logoUrl);
				map.put("store_card_bg", cardUrl);
				map.put("store_name", name.getText().toString());
				map.put("store_weixin", wechat.getText().toString());
				map.put("store_desc", info.getText().toString());
				Log.i("lee", "imageUrl:" + logoUrl);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Layout taps set action before opening the dialog. Preview sends a five-element array in
		// the fixed order logo URL, card URL, name, WeChat, description.
		switch (v.getId()) {
		case R.id.layout_logo:
			action = LOGO;
			showDialog();
			break;
		case R.id.layout_card:
			action = CARD;
			showDialog();
			break;
		case R.id.button_save:
			postStoreInfo();
			break;
		case R.id.button_preview:
			Intent intent = new Intent(MyStoreEditActivity.this,
					CardAcrivity.class);
			String[] data = { logoUrl, cardUrl, name.getText().toString(),
					wechat.getText().toString(), info.getText().toString() };
			intent.putExtra("isPreview", true);
			intent.putExtra("data", data);// 预览
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
