/*
 * Registers a user by phone number, verification code and password, and also offers WX and QQ
 * sign-in that end on MainActivity. The send-code button posts the phone number and, on success,
 * starts a countdown runnable that keeps the button disabled for about a minute. The register
 * button checks the fields in the order phone, code, password before posting all three. WX sign-in
 * sends an auth request and then waits for a WX_LOGIN broadcast, whose receiver is registered in
 * onCreate and unregistered in onDestroy; QQ sign-in goes through a Tencent listener. Both paths
 * trade credentials with the server for a session stored through UserData, then loginComplete
 * opens MainActivity and finishes this screen.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseActivity;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.L;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEditText, pwdEditText, codeEditText;
	private ImageView WXLoginButton, QQLoginButton;
	private Button sendMsgButton, regButton;
	private TextView loginTextView;
	/**
	 * Seconds left on the resend countdown; the runnable sets it back to 60 each time it runs out.
	 */
	private int timeDown = 60;
	private IWXAPI wxapi;
	/**
	 * Static, and replaced with a new instance on every login() call.
	 */
	public static Tencent mTencent;
	/**
	 * Action of the broadcast that signals a WX auth code is ready; it is the only action
	 * registerBoradcastReceiver adds to its filter.
	 */
	public static final String WX_LOGIN = "wxlogin";
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	Handler handler = new Handler();
	/**
	 * Countdown tick: it shows the current value, then decrements it, and reschedules itself one
	 * second later. Worked through from 60, the button shows 60, 59, …, 0 over 61 ticks. After
	 * showing 0, timeDown becomes -1, so the pending repeat is removed, the counter resets to 60,
	 * and the button is made clickable again with its red background and original label.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			sendMsgButton.setText("" + timeDown--);
			// Posted before the check, so that on the final tick the removeCallbacks below cancels
			// this repeat that was just queued.
			handler.postDelayed(this, 1000);
			if (timeDown < 0) {
				handler.removeCallbacks(runnable);
				timeDown = 60;
				sendMsgButton.setClickable(true);
				sendMsgButton.setBackgroundResource(R.drawable.red_btn_radius_selector);
				sendMsgButton.setText("发送验证码");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initActionBar("注册");
		initView();
		// Registering here pairs with the unregister in onDestroy; without it, the WX_LOGIN
		// broadcast that follows WX sign-in would go unhandled.
		registerBoradcastReceiver();
		 UserData.cleanLoginSession(this);
	}

	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.editText_userName);
		pwdEditText = (EditText) findViewById(R.id.editText_password);
		codeEditText = (EditText) findViewById(R.id.editText_code);
		sendMsgButton = (Button) findViewById(R.id.button_sendMsg);
		regButton = (Button) findViewById(R.id.button_reg);
		loginTextView = (TextView) findViewById(R.id.textView_login);
		// setFlags replaces every paint flag, so underline and anti-aliasing must be passed
		// together or the text would lose one of them.
		loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		WXLoginButton = (ImageView) findViewById(R.id.button_WX);
		QQLoginButton = (ImageView) findViewById(R.id.button_QQ);

		sendMsgButton.setOnClickListener(this);
		regButton.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		WXLoginButton.setOnClickListener(this);
		QQLoginButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.button_WX: {
				// wxapi is created and registered with WX_ID on each click, before sendReq,
				// because the field stays null until this point. The sign-in result comes back
				// later as a WX_LOGIN broadcast, not through this method.
				regToWx();
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				wxapi.sendReq(req);
				break;
			}
			case R.id.button_QQ: {
				login();
				break;
			}
			case R.id.textView_login:
				Intent intent = new Intent();
				intent.setClass(RegActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.not_anim);
				break;
			case R.id.button_sendMsg:
				sendCodeNetwork();
				break;

			// The first field that is empty after trimming gets focus, the soft keyboard and a
			// toast, and no request is sent. regNetwork runs only when all three fields are
			// filled, although getParams sends the untrimmed text.
			case R.id.button_reg:
				if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
					phoneEditText.requestFocus();
					openInput(phoneEditText);
					T.showShort(this, "请输入手机号！");
				} else if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
					codeEditText.requestFocus();
					openInput(codeEditText);
					T.showShort(this, "请输入验证码！");
				} else if (TextUtils.isEmpty(pwdEditText.getText().toString().trim())) {
					pwdEditText.requestFocus();
					openInput(pwdEditText);
					T.showShort(this, "请输入密码！");
				} else {
					regNetwork();
				}
				break;
		}
	}

	private void openInput(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * Posts phone, code and password as form parameters, behind a progress dialog that either
	 * listener dismisses. A boolean "error" of false shows a success toast and keeps this screen
	 * open; otherwise the server's "info" text is shown. A reply that is not JSON only prints the
	 * stack trace.
	 */
	private void regNetwork() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, "请稍后...");
		RequestQueue queue = NetTools.getRequestQueue(this);
		StringRequest mRequest = new StringRequest(Request.Method.POST,
				"https://shop.example/platf/i/registerByphone", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();

				try {
					JSONObject jsonObject = new JSONObject(response);
					if (!jsonObject.getBoolean("error")) {
						T.showShort(RegActivity.this, "注册成功！");
					} else {
						T.showShort(RegActivity.this, jsonObject.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				T.showShort(RegActivity.this, V.errorDecode(volleyError));
				L.i(V.errorDecode(volleyError));
				progressDialog.dismiss();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneEditText.getText().toString());
				params.put("code", codeEditText.getText().toString());
				params.put("password", pwdEditText.getText().toString());
				return params;
			}
		};
		queue.add(mRequest);
	}

	/**
	 * Asks the server to send a code to the entered phone number. Unlike registration, success
	 * here means a string "error" equal to "0"; any other value shows the server's "msg". Only on
	 * success does the countdown start and the button turn gray and unclickable, which blocks
	 * repeat requests until the runnable restores it.
	 */
	private void sendCodeNetwork() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "提示：", "请稍后...");
		RequestQueue queue = NetTools.getRequestQueue(this);
		StringRequest mRequest = new StringRequest(Request.Method.POST,
				"https://shop.example/platf/i/sendShortmsg/reg", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("error").equals("0")) {
						T.showShort(RegActivity.this, "验证码发送成功！");
						handler.post(runnable);
						sendMsgButton.setClickable(false);
						sendMsgButton.setBackgroundResource(R.drawable.gray_btn_bg_radius);
					} else {
						T.showShort(RegActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				T.showShort(RegActivity.this, V.errorDecode(volleyError));
				L.i(V.errorDecode(volleyError));
				progressDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneEditText.getText().toString());
				return params;
			}
		};
		queue.add(mRequest);
	}


	/**
	 * Takes LoginActivity's id, so both screens register with WX using the same value.
	 */
	public static final String WX_ID = LoginActivity.WX_ID;

	private void regToWx() {
		wxapi = WXAPIFactory.createWXAPI(this, WX_ID, true);
		wxapi.registerApp(WX_ID);
	}

	public void registerBoradcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WX_LOGIN);
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * On WX_LOGIN, sends a GET (null body) with the code from UserData.getCode() to the weixin
	 * app-login endpoint. It then stores usersession, username and uid through
	 * UserData.setUserInfo and calls loginComplete. If one of those fields is missing, the
	 * JSONException is printed but loginComplete still runs. Network errors are only logged and
	 * the dialog dismissed, with no toast, unlike the QQ path.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(WX_LOGIN)) {
				Log.e("Lee", "WX_LOGIN");
				final ProgressDialog pDialog = ProgressDialog.show(RegActivity.this, null, "加载中……");
				RequestQueue queue = NetTools.getRequestQueue(RegActivity.this);
				String URL = "https://shop.example/api/api/appLogin/weixin/" + UserData.getCode() + "?fromapp=uniona";
				Log.i("Lee", "URL:" + URL);
				JsonObjectRequest request = new JsonObjectRequest(URL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								pDialog.dismiss();
								Log.i("Lee", "res:" + response.toString());
								if (!response.equals("")) {
									try {
										UserData.setUserInfo(RegActivity.this ,response.getString("usersession"),
												response.getString("username"), response.getString("uid"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									loginComplete();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Log.e("Lee", "WX_LOGIN_VolleyError:" + volleyError.getMessage(), volleyError);
								L.i(V.errorDecode(volleyError));
								pDialog.dismiss();
							}
						});
				queue.add(request);
			}
			else if (action.equals(ACTION)) {
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (Object pdu : pdus) {
					byte[] pdu_byte = (byte[]) pdu;
					SmsMessage message = SmsMessage.createFromPdu(pdu_byte);
					String code = message.getDisplayMessageBody();
					// Strip non-digits and take the first six digits as the verification code
					Pattern pattern = Pattern.compile("[^0-9]");
					Matcher matcher = pattern.matcher(code);
					String result = matcher.replaceAll("").trim();
					try {
						codeEditText.setText(result.subSequence(0, 6));
					} catch (Exception e) {
						Log.e("Lee", "regExc");
					}
					abortBroadcast();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activities.remove(RegActivity.this);
		try {
			// The try absorbs the exception unregisterReceiver throws if the receiver is not
			// currently registered.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs only after BaseUiListener.onComplete has turned away null or empty responses. It reads
	 * openid and access_token; if either is missing, it stays an empty string and the request is
	 * still sent. The reply is handled as on the WX path: the session is stored through
	 * UserData.setUserInfo, then loginComplete runs.
	 */
	IUiListener loginListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			final ProgressDialog pDialog = ProgressDialog.show(RegActivity.this, null, "Loading");
			String openID = "";
			String accessToken = "";
			try {
				openID = values.getString("openid");
				accessToken = values.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestQueue queue = NetTools.getRequestQueue(RegActivity.this);
			String URL = "https://shop.example/api/api/appLogin/qq/" + openID + "?access_token=" + accessToken + "&fromapp=uniona";
			// Logs only the part before '?', which keeps the access token in the query string out
			// of the log.
			Log.i("Lee", "URL:" + URL.split("\\?")[0]);

			JsonObjectRequest request = new JsonObjectRequest(URL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							pDialog.dismiss();
							Log.i("Lee", "res:" + response.toString());
							if (!response.equals("")) {
								try {
									UserData.setUserInfo(RegActivity.this ,response.getString("usersession"),
											response.getString("username"), response.getString("uid"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								loginComplete();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					T.showShort(RegActivity.this, V.errorDecode(volleyError));
					L.i(V.errorDecode(volleyError));
					pDialog.dismiss();
				}
			});
			queue.add(request);
		}
	};

	/**
	 * Creates a new Tencent instance on each call. Login with scope "all" starts only when the
	 * session is not already valid; otherwise nothing happens and the listener is never called.
	 */
	public void login() {
		mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", RegActivity.this);
		if (!mTencent.isSessionValid()) {
			mTencent.login(RegActivity.this, "all", loginListener);
		}
	}

	/**
	 * onComplete turns away a null or empty JSON response with a long toast and passes anything
	 * else to doComplete, which loginListener overrides. onError only logs the detail, and
	 * onCancel does nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				T.showLong(RegActivity.this, "返回为空,登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				T.showLong(RegActivity.this, "返回为空,登录失败");
				return;
			}
			T.showLong(RegActivity.this, "登录成功");
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.i("Lee", "onError: " + e.errorDetail);
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * Finishing after starting MainActivity removes this screen from the back stack, so Back does
	 * not return to registration.
	 */
	private void loginComplete() {
		Intent loginComplete = new Intent(RegActivity.this, MainActivity.class);
		startActivity(loginComplete);
		overridePendingTransition(R.anim.slide_right_in, R.anim.not_anim);
		finish();
	}
}
