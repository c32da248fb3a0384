/*
 * Edits the store's external business card. On creation it loads the saved card into the form:
 * logo URL, background URL, name, link, WeChat id and description. The user can replace the logo
 * or the background from the camera or the gallery; each new picture is uploaded at once, and the
 * save button posts every field back. `action` records which slot (LOGO or CARD) a picture flow is
 * for. It is set in onClick before showDialog and read later in onActivityResult, setPicToView and
 * uploadImages. logoUrl and cardUrl hold the server-side picture addresses that saving and preview
 * send.
 */
package com.mirorix.uniona.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.android.volley.Request.Method;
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
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.BitmapUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.UriUtils;
import com.mirorix.uniona.util.V;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VCardActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {

	private ImageView logo, card;
	private RelativeLayout logoLayout, cardLayout;
	private EditText name, url, wechat, info;
	private Button post, preview;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared scratch file for the picture flows: the camera writes its photo here, the crop
	 * activity writes its output here, and setPicToView decodes and uploads whatever it holds.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory()
			+ "/5243dian/temp.JPEG");
	private final int LOGO = 1;
	private final int CARD = 2;
	/**
	 * 0 until the user taps a slot; onClick sets it to LOGO or CARD before any picture dialog
	 * opens.
	 */
	private int action = 0;
	/**
	 * Empty until network() fills them or an upload succeeds; saving or previewing before then
	 * sends empty strings for both pictures.
	 */
	private String logoUrl = "", cardUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcard_edit);
		initActionBar("站外名片");
		initView();
		// Runs after initView because the response callback writes straight into the views found
		// there.
		network();
	}

	private void initView() {
		logoLayout = (RelativeLayout) findViewById(R.id.layout_logo);
		logo = (ImageView) findViewById(R.id.imageView_logo);
		card = (ImageView) findViewById(R.id.imageView_card);
		cardLayout = (RelativeLayout) findViewById(R.id.layout_card);
		name = (EditText) findViewById(R.id.editText_storeName);
		url = (EditText) findViewById(R.id.editText_url);
		wechat = (EditText) findViewById(R.id.editText_wechat);
		info = (EditText) findViewById(R.id.editText_storeInfo);
		post = (Button) findViewById(R.id.button_save);
		preview = (Button) findViewById(R.id.button_preview);

		logoLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		post.setOnClickListener(this);
		preview.setOnClickListener(this);
	}

	private void network() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				ApiData.getVcardUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Each getString throws when its key is missing, and the remaining
							// fields are then skipped; if "vname" is absent, both images are still
							// shown but all four text fields stay empty.
							logoUrl = response.getString("vlogo");
							cardUrl = response.getString("vbg");
							// The suffix is only added for display; the stored URL stays
							// unsuffixed, so that is the value posted back on save.
							imageLoader.displayImage(logoUrl + "_100", logo);
							imageLoader.displayImage(cardUrl + "_100", card);
							name.setText(response.getString("vname"));
							url.setText(response.getString("vurl"));
							wechat.setText(response.getString("vweixin"));
							info.setText(response.getString("vdesc"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Dana", "VolleyError:" + error.getMessage());
						T.showShort(VCardActivity.this, V.errorDecode(error));
						post.setEnabled(false); // saving the empty form would blank the card
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	private void showDialog() {
		String title = "背景设置";
		// The dialog title defaults to the background wording and switches only when the logo slot
		// was tapped.
		if (action == LOGO) {
			title = "头像设置";
		}
		new AlertDialog.Builder(this)
				.setMessage(title)
				.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removing the old file makes the exists() check in onActivityResult true
						// only when this capture actually wrote a photo, so a cancelled capture
						// does nothing.
						tempFile.delete();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// 下面这句指定调用相机拍照后的照片存储的路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The picked image comes back as a content Uri in the result Intent's
						// data.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}).show();
	}

	/**
	 * Opens the system crop screen for a square (aspectX = aspectY = 1) crop scaled to size ×
	 * size, written to tempFile and reported back as PHOTO_REQUEST_CUT; only the logo path uses
	 * it, with size 200.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", "JPEG");
		// outputX outputY 是裁剪图片宽高
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// The bitmap is also requested in the result, but the CUT branch only checks that the
		// Intent exists and then reads tempFile.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 上传临时图片并显示到对应的控件
	 */
	private void setPicToView() {
		Bitmap photo = BitmapUtils.decodeUri(this, Uri.fromFile(tempFile));
		// Must come before setImageBitmap: uploadImages saves the view's current drawable as the
		// one to restore on failure, so this order keeps the previous picture rather than the new
		// one.
		uploadImages(tempFile);
		if (action == LOGO) {
			logo.setImageBitmap(photo);
		} else if (action == CARD) {
			card.setImageBitmap(photo);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent picdata) {
		// resultCode is never checked; each branch relies instead on tempFile existing or on
		// picdata being non-null.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (tempFile.exists()) {
				
				if(action == LOGO){
					// The logo goes through the 200 px square crop, while the background is only
					// scaled to fit 500 × 500 and is never cropped.
					startPhotoZoom(Uri.fromFile(tempFile), 200);
				}else if(action == CARD){
					Bitmap bm = BitmapUtils.getimage(tempFile.getPath(),  500,
							500);
					BitmapUtils.save(bm);
					setPicToView();
				}
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (picdata != null && action == LOGO) {
				startPhotoZoom(picdata.getData(), 200);
			}else if(picdata != null && action == CARD){
				// BitmapUtils.getimage needs a file path, so the gallery's content Uri is
				// converted first.
				String filePath=UriUtils.toPath(this, picdata.getData());
				Bitmap bm = BitmapUtils.getimage(filePath,  500,
						500);
				BitmapUtils.save(bm);
				setPicToView();
			}

			break;
		case PHOTO_REQUEST_CUT:
			if (picdata != null) {
				setPicToView();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, picdata);
	}

	private void uploadImages(File img) {

		final ProgressDialog pDialog = new ProgressDialog(VCardActivity.this);
		pDialog.setTitle("上传");
		pDialog.setMessage("上传中，请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setProgress(0);
		pDialog.setMax(100);
		pDialog.show();
		// the slot being set now, and its picture before this one, for when the upload ends
		final int upAction = action;
		final Drawable old = (action == LOGO ? logo : card).getDrawable();

		RequestParams params = new RequestParams();
		// The picture is sent as a multipart body part named "file".
		params.addBodyParameter("file", img);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/uniona/appapi/forupload", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.i("Dana", "current:" + current + "___total:" + total);
						if (isUploading) {

							// Percent of bytes sent: current 30000 of total 120000 gives 30000 *
							// 100 / 120000 = 25.
							pDialog.setProgress((int) (current * 100 / total));

						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The whole response body is taken as the uploaded picture's URL; the view
						// already shows the local bitmap, so only the URL field changes.
						Log.i("Dana", "UploadImage:" + responseInfo.result);
						if (upAction == LOGO) {
							logoUrl = responseInfo.result;
						} else if (upAction == CARD) {
							cardUrl = responseInfo.result;
						}
						pDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						(upAction == LOGO ? logo : card).setImageDrawable(old);
						T.showShort(VCardActivity.this, "图片上传失败");
						pDialog.dismiss();
					}
				});
	}

	/**
	 * Posts the form to the same vcard address that network() reads with GET. Volley calls
	 * getParams while building the request body, so the field values are read at send time, not at
	 * tap time. A JSON reply whose "error" is false closes the screen. Network errors are only
	 * logged, and the user sees no message.
	 */
	private void postStoreInfo() {
		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				ApiData.getVcardUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Dana", "POST:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A reply without a boolean "error" field throws here and is only
							// printed, so the user sees no message.
							if (jsonObject.getBoolean("error")) {
								T.showShort(VCardActivity.this, "更新失败，请重试！");
							} else {
								T.showShort(VCardActivity.this, "更新成功！");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Dana", "POSTError:" + error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vlogo", logoUrl);
				map.put("vbg", cardUrl);
				map.put("vname", name.getText().toString());
				map.put("vurl", url.getText().toString());
				map.put("vweixin", wechat.getText().toString());
				map.put("vdesc", info.getText().toString());
				Log.i("dana", "imageUrl:" + logoUrl);
				return map;
			}
		};

		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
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
			// Preview passes five strings in this fixed order under "data": logo URL, background
			// URL, name, WeChat id, description. The link field is not included.
			Intent intent = new Intent();
			intent.putExtra("isPreview", true);
			String[] data = { logoUrl, cardUrl, name.getText().toString(),
					wechat.getText().toString(), info.getText().toString() };
			intent.putExtra("data", data);
			intent.setClass(this, CardAcrivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
