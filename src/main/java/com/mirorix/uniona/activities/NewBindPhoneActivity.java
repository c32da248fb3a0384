/*
 * Binds a new phone number to the current user session in two server steps: the code button POSTs
 * the phone to ask for a verification code, and the bind button POSTs the phone plus the entered
 * code. Both requests go through the shared Volley queue from NetTools, with the session appended
 * to the URL, and Volley hands each reply back on the main thread for JSON parsing. A successful
 * code request starts the handler-driven countdown, which keeps the code button disabled until it
 * ends.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBindPhoneActivity extends BaseSwipeBackActivity {

	private EditText phoneEditText;
	private EditText codeEditText;
	private Button getCodeButton;
	private Button bindButton;
	/**
	 * Read once from the launching intent. When true, a login button and a hint appear, and a
	 * successful bind leads on to the store editor.
	 */
	private boolean toEditStoreInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		toEditStoreInfo = getIntent().getBooleanExtra("toEditStoreInfo", false);

		if (toEditStoreInfo) {
			Button toLogin = (Button) findViewById(R.id.button_login);
			toLogin.setVisibility(View.VISIBLE);
			toLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewBindPhoneActivity.this,
							LoginActivity.class);
					startActivity(intent);

				}
			});

			T.showLong(this, "请先绑定手机，以体验更多功能");
		}

		initActionBar("绑定新手机号");

		phoneEditText = (EditText) findViewById(R.id.editText_phone);
		codeEditText = (EditText) findViewById(R.id.editText_code);
		getCodeButton = (Button) findViewById(R.id.button_getcode);
		bindButton = (Button) findViewById(R.id.button_bind);

		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The session token goes in the query string, while the phone goes in the POST
				// body through getParams below.
				String URL = "https://shop.example/platf/i/sendShortmsg/bind_phone.html?allusersession="
						+ UserData.getUSER_SESSION();

				RequestQueue requestQueue = NetTools.getRequestQueue(NewBindPhoneActivity.this);

				StringRequest stringRequest = new StringRequest(Method.POST,
						URL, new Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									JSONObject result = new JSONObject(response);
									// This endpoint reports failure as a negative integer error,
									// with the text under msg; zero or above counts as sent. A
									// reply that is not JSON or lacks these keys only prints a
									// stack trace, and no toast appears.
									if (result.getInt("error") < 0) {

										T.showShort(NewBindPhoneActivity.this,
												result.getString("msg"));

									} else {

										T.showShort(NewBindPhoneActivity.this,
												"验证码发送成功！");

										handler.post(runnable);
										getCodeButton.setClickable(false);
										getCodeButton
												.setBackgroundResource(R.drawable.getcode_radius_border_unclick);

									}

								} catch (JSONException e) {

									e.printStackTrace();

								}
								Log.i("Lee", "response:" + response);
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								T.showShort(NewBindPhoneActivity.this,
										V.errorDecode(error));

							}
						}) {

					@Override
					protected Map<String, String> getParams() {

						Map<String, String> map = new HashMap<String, String>();
						// Volley calls getParams when it builds the body, so the phone is whatever
						// the field holds at send time; nothing here checks its format or
						// emptiness.
						map.put("phone", phoneEditText.getText().toString());

						return map;
					}
				};

				requestQueue.add(stringRequest);
			}
		});

		bindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String URL = "https://shop.example/platf/i/bindPhone.html?allusersession="
						+ UserData.getUSER_SESSION();

				RequestQueue requestQueue = NetTools.getRequestQueue(NewBindPhoneActivity.this);

				StringRequest stringRequest = new StringRequest(Method.POST,
						URL, new Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									JSONObject result = new JSONObject(response);
									// This reply carries error as a boolean and its text under
									// info; a value getBoolean cannot read throws and ends in the
									// catch.
									if (result.getBoolean("error")) {

										T.showShort(NewBindPhoneActivity.this,
												result.getString("info"));

									} else {

										T.showShort(NewBindPhoneActivity.this,
												"绑定成功！");

										// In the required-bind flow the store editor opens with
										// toMainActivity set; in either mode this screen finishes
										// after a successful bind.
										if (toEditStoreInfo) {
											Intent intent = new Intent(
													NewBindPhoneActivity.this,
													MyStoreEditActivity.class);
											intent.putExtra("toMainActivity",
													true);
											startActivity(intent);
										}
										finish();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.i("Lee", "response:" + response);
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								T.showShort(NewBindPhoneActivity.this,
										V.errorDecode(error));

							}
						}) {

					@Override
					protected Map<String, String> getParams() {

						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phoneEditText.getText().toString());
						map.put("code", codeEditText.getText().toString());

						return map;
					}
				};

				requestQueue.add(stringRequest);

			}
		});

	}

	private int timeDown = 60;

	/**
	 * Created with the activity on the main thread, so the posted runnable runs there and can
	 * change the button.
	 */
	Handler handler = new Handler();

	// Counts down once per second, then re-enables the code button
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// Trace from 60: the button shows 60, 59, ... 0, one label per second and 61 in all;
			// after 0 is shown, timeDown is -1, which ends the run.
			getCodeButton.setText(timeDown-- + "");

			// The next tick is posted before the check. On the last tick removeCallbacks cancels
			// that just-posted run, and the reset to 60 lets a later send start a full countdown.
			handler.postDelayed(this, 1000);
			if (timeDown < 0) {
				handler.removeCallbacks(runnable);
				timeDown = 60;
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.getcode_radius_border);
				getCodeButton.setText("发送验证码");
			}

		}
	};
}
