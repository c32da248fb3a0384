/*
 * Edits the store's off-site card. It loads the current values from the vcard endpoint into the
 * form, lets the user replace the logo or background picture, and posts all fields back on save.
 * Picture changes share two pieces of state: action, set by the tapped area before the source
 * dialog, and tempFile, where camera and crop output are written. From onActivityResult a logo
 * goes through a 200 px square crop and a background through BitmapUtils; setPicToView then shows
 * and uploads it, and the upload reply replaces logoUrl or cardUrl. Preview hands the current
 * values to CardAcrivity without saving.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class OutCardActivity extends BaseSwipeBackActivity implements
		OnClickListener {

	private ImageView logo;
	private RelativeLayout logoLayout;
	private ImageView card;
	private RelativeLayout cardLayout;
	private EditText name;
	private EditText storeUrl;
	private EditText wechat;
	private EditText info;
	private Button post;
	private Button preview;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Request codes that onActivityResult switches on to tell camera, gallery and crop results
	 * apart.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	/**
	 * One shared file: the camera writes its photo here, the crop writes its result here, and
	 * setPicToView decodes and uploads this path on every call.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory()
			+ "/5243dian/temp.JPEG");

	private final int LOGO = 0x01;
	private final int CARD = 0x02;
	/**
	 * Which picture the current pick is for, LOGO or CARD. It is 0 until an area is tapped, and
	 * onActivityResult and uploadImages read it later, so it must be set before showDialog.
	 */
	private int action = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_out_card_edit);
		initActionBar("站外名片");

		initView();
		network();
	}

	/**
	 * URLs sent on save. The initial load fills them and successful uploads replace them; they
	 * stay empty if the load fails before reaching them.
	 */
	private String logoUrl = "";
	private String cardUrl = "";

	private void showDialog() {
		String msg = action == LOGO ? "头像设置" : "背景设置";
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setNegativeButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Deleting first means tempFile.exists() in onActivityResult is
								// true only if this capture wrote a new file, because resultCode
								// is never checked.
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
				.setPositiveButton("相册",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK, null);
								intentFromGallery
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								startActivityForResult(intentFromGallery,
										PHOTO_REQUEST_GALLERY);
							}
						}).show();

	}

	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// The crop is given both an output file and return-data; setPicToView reads only the file,
		// and onActivityResult uses the returned intent just to test it for null.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void setPicToView() {

		// Decoded before uploadImages runs, and uploadImages captures the slot's current drawable
		// before setImageBitmap below replaces it; that captured drawable is what onFailure puts
		// back.
		Bitmap bm = BitmapUtils
				.decodeUri(OutCardActivity.this, Uri.fromFile(tempFile));
		uploadImages(tempFile);

		if (action == LOGO) {

			logo.setImageBitmap(bm);

		} else if (action == CARD) {

			card.setImageBitmap(bm);

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read here: the camera case is gated on the file existing, and the
		// gallery and crop cases on data being non-null.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (tempFile.exists()) {

				if (action == LOGO) {

					startPhotoZoom(Uri.fromFile(tempFile), 200);

				} else if (action == CARD) {

					// Backgrounds skip the crop: the photo goes through BitmapUtils.getimage with
					// 500 by 500 and then BitmapUtils.save, before setPicToView reads tempFile.
					Bitmap b = BitmapUtils.getimage(tempFile.getPath(), 500, 500);
					BitmapUtils.save(b);
					setPicToView();

				}

			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null && action == LOGO) {

				startPhotoZoom(data.getData(), 200);

			} else if (data != null && action == CARD) {

				Bitmap b = BitmapUtils.getimage(
						UriUtils.toPath(this, data.getData()), 500, 500);
				BitmapUtils.save(b);
				setPicToView();

			}
			break;
		case PHOTO_REQUEST_CUT:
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
		storeUrl = (EditText) findViewById(R.id.editText_url);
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

		JsonObjectRequest request = new JsonObjectRequest(ApiData.getVcardUrl(),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							// The bare URLs are kept for saving, while the displayed images use
							// the same URLs with _100 appended. getString throws on a missing key,
							// so the fields after that key stay unfilled and only a stack trace is
							// printed.
							logoUrl = response.getString("vlogo");
							cardUrl = response.getString("vbg");

							imageLoader.displayImage(
									response.getString("vlogo") + "_100", logo);
							imageLoader.displayImage(
									response.getString("vbg") + "_100", card);
							name.setText(response.getString("vname"));
							storeUrl.setText(response.getString("vurl"));
							wechat.setText(response.getString("vweixin"));
							info.setText(response.getString("vdesc"));

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						T.showShort(OutCardActivity.this, V.errorDecode(error));
						post.setEnabled(false); // saving the empty form would blank the card
					}
				});
		requestQueue.add(request);

	}

	private void uploadImages(File img) {

		final ProgressDialog pDialog = new ProgressDialog(this);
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
		// The picture is sent as the body parameter named file.
		params.addBodyParameter("file", img);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://shop.example/uniona/appapi/forupload", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						Log.i("Lee", "current:" + current + "___total:" + total);
						if (isUploading) {

							// Percent done from byte counts, computed in long before the cast:
							// 30000 of 120000 bytes gives 25.
							pDialog.setProgress((int) (current * 100 / total));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.i("Lee", "UploadImage:" + responseInfo.result);

						if (upAction == LOGO) {

							// The whole response body becomes the new URL. It is stored for the
							// slot captured when the upload began, even if action has changed
							// since.
							logoUrl = responseInfo.result;

						} else if (upAction == CARD) {

							cardUrl = responseInfo.result;

						}
						pDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						(upAction == LOGO ? logo : card).setImageDrawable(old);
						// The preview has just been reverted to the drawable captured before the
						// upload. logoUrl and cardUrl keep their old values, so a save still sends
						// the previous picture.
						T.showShort(OutCardActivity.this, "图片上传失败");
						pDialog.dismiss();
					}
				});
	}

	private void postStoreInfo() {

		RequestQueue requestQueue = NetTools.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				ApiData.getVcardUrl(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Lee", "POST:" + response);
						try {
							JSONObject result = new JSONObject(response);

							// When error is true, only a fixed retry message is shown; any text
							// from the server is not displayed.
							if (result.getBoolean("error")) {

								T.showShort(OutCardActivity.this, "更新失败，请重试！");

							} else {

								T.showShort(OutCardActivity.this, "更新成功！");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						T.showShort(OutCardActivity.this, V.errorDecode(error));
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();
				// These six keys are the same ones network reads, so a save writes back what the
				// load filled in, plus any edits and uploads.
				map.put("vlogo", logoUrl);
				map.put("vbg", cardUrl);
				map.put("vname", name.getText().toString());
				map.put("vurl", storeUrl.getText().toString());
				map.put("vweixin", wechat.getText().toString());
				map.put("vdesc", info.getText().toString());

				Log.i("lee", "imageUrl:" + logoUrl);
				return map;
			}
		};

		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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

			Intent intent = new Intent(this, CardAcrivity.class);
			// Preview carries five values in this order: logo URL, background URL, name, wechat,
			// description; the store URL is not included.
			String[] data = { logoUrl, cardUrl, name.getText().toString(),
					wechat.getText().toString(), info.getText().toString() };
			intent.putExtra("isPreview", true);
			intent.putExtra("data", data);
			startActivity(intent);
			break;
		default:
			break;

		}
	}
}
