/*
 * Shows a business card, filled either from values passed in the intent in preview mode or from
 * the card JSON fetched over the network. In preview mode the data extra holds five strings in
 * order: logo URL, background URL, name, wechat id and description, and no share handler is
 * attached. Otherwise the response fills the views and stores uid and the background URL, and only
 * then does the share button get its click handler.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.SharePopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAcrivity extends BaseSwipeBackActivity{
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView share, logo, bg;
	private TextView views, name, info, wechat;
	/**
	 * Set from the response and used in the share link; empty until the response arrives.
	 */
	private String uid = "";
	/**
	 * Holds the vbg background URL, not vlogo, and is passed as the share image.
	 */
	private String logoUrl = "";
	// 判断是否为预览模式
	private boolean isPreview = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		
		share = (ImageView) findViewById(R.id.imageView_share);
		logo = (ImageView) findViewById(R.id.imageView_logo);
		bg = (ImageView) findViewById(R.id.imageView_card_bg);
		views = (TextView) findViewById(R.id.textView_views);
		name = (TextView) findViewById(R.id.textView_name);
		info = (TextView) findViewById(R.id.textView_info);
		wechat = (TextView) findViewById(R.id.textView_wechat);
		
		Intent intent = getIntent();
		isPreview = intent.getBooleanExtra("isPreview", false);
		String[] data = intent.getStringArrayExtra("data");
		
		if(isPreview) {
			// A missing or short data array throws here; the exception is ignored and the
			// remaining views stay blank.
			try {
				imageLoader.displayImage(data[0], logo);
				imageLoader.displayImage(data[1], bg);
				name.setText(data[2]);
				wechat.setText(data[3]);
				info.setText(data[4]);
			} catch (Exception e) {}
		} else {
			getDataNet();
		}
		
		initActionBar(isPreview ? "预览名片" : "我的名片");
	}
	
	private void getDataNet() {
		// 获取json
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest request = new JsonObjectRequest(ApiData.getCardUrl(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("Lee", "response:"+response.toString());
						try {
							logoUrl = response.getString("vbg");
							imageLoader.displayImage(response.getString("vbg"), bg);
							imageLoader.displayImage(response.getString("vlogo"), logo);
							views.setText(response.getString("view_count"));
							name.setText(response.getString("vname"));
							info.setText(response.getString("vdesc"));
							wechat.setText("微信号："+response.getString("vweixin"));
							uid = response.getString("uid");
							
							// The handler is attached only after every field parses, so a failed
							// or incomplete response leaves the share button without a click
							// handler.
							share.setOnClickListener(new ShareBtnClicked());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(CardAcrivity.this, V.errorDecode(error));
					}
				});
		mQueue.add(request);
	}
	
	class ShareBtnClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses the texts currently shown in name and info, which the network response has
			// already filled by the time this handler exists.
			SharePopupWindow.getInstance(CardAcrivity.this).setShareContent("亲，你不点击就后悔，"+name.getText()+"的商店", info.getText().toString(),
					"http://v.shop.example/allcard?uid=" + uid + "&type=1", logoUrl).show(v);
		}
	} 
}
