/*
 * Form for listing a new item or editing one passed by the "id" extra. Pictures are chosen from a
 * popup offering camera or album; each is added to the images list at once and uploaded straight
 * away with xUtils, and its url is filled in when the upload succeeds. Editing first loads the
 * item's fields and existing picture URLs with Volley. Send refuses to post while any picture has
 * no url yet, then posts the fields with the URLs joined by commas. On success it posts two
 * RefreshActionEvents on EventBus and closes the page.
 */
package com.mirorix.uniona.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.util.BitmapUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.UriUtils;
import com.mirorix.uniona.util.V;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上架商品：新商品，或 extra "id" 的商品（载入后保存回去）。图片（最多 PublicWay.num 张）拍照或从相册选取后即上传。
 */
public class ShangjiaActivity extends BaseSwipeBackActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell camera results from album results.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int PICK_PICTURE = 2;
	/**
	 * 0 means a new item; any other value is the item to load and update.
	 */
	private int id;
	private EditText name, price, oldPrice, num, yongjin, detail;
	private GridView gridView;
	private GridAdapter adapter;
	private PopupWindow pop;
	/**
	 * The grid shows this list in order, and send joins the URLs in the same order.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Set just before the camera starts and read back in onActivityResult to find the photo.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		// A missing extra gives 0, which selects the new-item mode.
		id = getIntent().getIntExtra("id", 0);
		initActionBar(id == 0 ? "上架商品" : "编辑商品");
		name = (EditText) findViewById(R.id.editText_name);
		price = (EditText) findViewById(R.id.editText_price);
		oldPrice = (EditText) findViewById(R.id.editText_oldPrice);
		num = (EditText) findViewById(R.id.editText_num);
		yongjin = (EditText) findViewById(R.id.editText_yongjin);
		detail = (EditText) findViewById(R.id.editText_detail);
		findViewById(R.id.activity_selectimg_send).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Only the trailing add cell opens the popup. Once PublicWay.num pictures are in
				// the list there is no add cell, so no tap opens it.
				if (position == images.size()) {
					pop.showAtLocation(gridView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		// The popup must exist before any grid tap, and loadItem may refill the grid.
		initPopup();
		if (id != 0) {
			loadItem();
		}
	}

	private void initPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		// Created focusable, so the popup takes key input and Back closes it.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_popupwindows_camera:
			pop.dismiss();
			// The current time in milliseconds gives each photo its own file name.
			photoFile = new File(Environment.getExternalStorageDirectory() + "/5243dian/" + System.currentTimeMillis() + ".JPEG");
			// The folder is created first so the camera app has a place to write the file.
			photoFile.getParentFile().mkdirs();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to photoFile instead of returning
			// it in the result intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PICTURE);
			break;
		case R.id.item_popupwindows_Photo:
			pop.dismiss();
			Intent album = new Intent(Intent.ACTION_PICK, null);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(album, PICK_PICTURE);
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			break;
		case R.id.activity_selectimg_send:
			send();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera success is judged by the file existing, because the result intent may carry no
		// data.
		if (requestCode == TAKE_PICTURE && photoFile != null && photoFile.exists()) {
			upload(photoFile.getPath());
		} else if (requestCode == PICK_PICTURE && data != null) {
			// The picked content URI is turned into a file path that upload can read.
			upload(UriUtils.toPath(this, data.getData()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 图片先显示在列表中，上传成功后记下它的地址 */
	private void upload(String path) {
		// The item is shown in the grid before the upload starts; its url stays null until
		// onSuccess, which makes send wait.
		final ImageItem item = new ImageItem();
		item.imagePath = path;
		images.add(item);
		adapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		// The picture is sent as the multipart field "file".
		params.addBodyParameter("file", new File(path));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://shop.example/uniona/appapi/forupload", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The whole response body is taken as the picture's URL.
						item.url = responseInfo.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the picture is dropped from the grid, so it is never posted.
						images.remove(item);
						adapter.notifyDataSetChanged();
						T.showShort(ShangjiaActivity.this, "图片上传失败");
					}
				});
	}

	private void loadItem() {
		// The item URL is the manager URL with the id appended, plus the session as a query
		// parameter.
		NetTools.getRequestQueue(this).add(new JsonObjectRequest(ApiData.getGoodsManagerUrl() + id + "?allusersession=" + UserData.getUSER_SESSION(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						try {
							// Any missing key throws, which skips the fields after it and the
							// picture list.
							name.setText(json.getString("name"));
							price.setText(json.getString("price"));
							oldPrice.setText(json.getString("oldprice"));
							num.setText(json.getString("num"));
							yongjin.setText(json.getString("un_per"));
							detail.setText(json.getString("detail"));
							JSONArray pics = json.getJSONArray("pics");
							for (int i = 0; i < pics.length(); i++) {
								ImageItem item = new ImageItem();
								// Loaded pictures keep an empty imagePath, so the grid shows them
								// from the URL rather than from a local file.
								item.url = pics.getString(i);
								images.add(item);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(ShangjiaActivity.this, V.errorDecode(error));
					}
				}));
	}

	private void send() {
		final StringBuilder pics = new StringBuilder();
		for (ImageItem item : images) {
			// Any picture still uploading stops the whole send, with no request made.
			if (item.url == null) {
				T.showShort(this, "图片上传中，请稍候");
				return;
			}
			// A separator goes only between entries, so the URLs a and b give "a,b"; with no
			// pictures the value is an empty string.
			pics.append(pics.length() == 0 ? "" : ",").append(item.url);
		}
		NetTools.getRequestQueue(this).add(new StringRequest(Request.Method.POST, ApiData.getGoodsManagerUrl() + "?allusersession=" + UserData.getUSER_SESSION(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject json = new JSONObject(s);
							// The reply must be JSON with a boolean "error"; when it is true the
							// server's "msg" is shown and the page stays open.
							if (json.getBoolean("error")) {
								T.showShort(ShangjiaActivity.this, json.getString("msg"));
							} else {
								T.showShort(ShangjiaActivity.this, id == 0 ? "上架成功！" : "保存成功！");
								// Two refresh events, MYSTORE and MANAGER, so both listeners can
								// reload after the change.
								EventBus.getDefault().post(new RefreshActionEvent(RefreshActionEvent.MYSTORE));
								EventBus.getDefault().post(new RefreshActionEvent(RefreshActionEvent.MANAGER));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(ShangjiaActivity.this, V.errorDecode(error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// An id of 0 is posted as "0" for a new item.
				map.put("id", String.valueOf(id));
				map.put("name", name.getText().toString());
				map.put("price", price.getText().toString());
				map.put("oldprice", oldPrice.getText().toString());
				map.put("num", num.getText().toString());
				map.put("un_per", yongjin.getText().toString());
				map.put("detail", detail.getText().toString());
				// pics was built before the request, so pictures added after the click are not
				// included.
				map.put("pics", pics.toString());
				return map;
			}
		});
	}

	/** 已选的图片，未满 PublicWay.num 张时最后一格是添加按钮 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Below the limit one extra cell is added: 3 pictures give 4 cells, the last being the
			// add button.
			return images.size() < PublicWay.num ? images.size() + 1 : images.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShangjiaActivity.this).inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The cell just past the last picture is the add button.
			if (position == images.size()) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else if (images.get(position).imagePath.length() > 0) {
				Bitmap bitmap = BitmapUtils.getimage(images.get(position).imagePath, 200f, 200f);
				image.setImageBitmap(bitmap);
			} else {
				// A picture with no local path is loaded from its server URL.
				ImageLoader.getInstance().displayImage(images.get(position).url, image);
			}
			return convertView;
		}
	}
}
