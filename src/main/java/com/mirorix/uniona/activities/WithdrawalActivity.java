/*
 * Shows the user's withdrawable balance and submits a withdrawal. getMoney reads "money" from the
 * withdrawal endpoint with a GET that carries the session in its query string. The button calls
 * network(), which POSTs the typed amount to the same endpoint and takes the plain-text body as
 * the result.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class WithdrawalActivity extends BaseSwipeBackActivity{

	private TextView moneyTextView;
	private EditText moneyEditText;
	private Button withdrawal;
	/**
	 * Base address for the balance GET; network() builds the same address with its query
	 * parameters itself.
	 */
	String url = "https://shop.example/uniona/withdrawal/go";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		initActionBar("我要提现");
		
		moneyTextView = (TextView)findViewById(R.id.textView_money);
		moneyEditText = (EditText)findViewById(R.id.editText_money);
		withdrawal = (Button)findViewById(R.id.button_withdrawal);
		getMoney();
		
		withdrawal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				network();
			}
		});
	}

	private void getMoney() {
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		// The session value is appended to the query string as is, with no encoding.
		JsonObjectRequest request = new JsonObjectRequest(url+"?fromapp=1&allusersession="+UserData.getUSER_SESSION(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							moneyTextView.setText("可提现余额为："+response.getString("money")+"元");		
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						T.showShort(WithdrawalActivity.this, V.errorDecode(error));
					}
				});

		mQueue.add(request);
	}
	
	private void network(){
		
		// Same address and query as the balance request, but sent as a POST carrying the amount.
		String URL = "https://shop.example/uniona/withdrawal/go?fromapp=1&allusersession="+UserData.getUSER_SESSION();		
		
		// Shown before the request and dismissed in both the success and error listeners.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "请稍后...");
		RequestQueue requestQueue = NetTools.getRequestQueue(this);

		StringRequest stringRequest = new StringRequest(Method.POST, URL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Dana", "response:"+response);
						// parseBoolean is true only for "true" in any letter case: "TRUE" counts
						// as success, while "1", a JSON body or an empty body shows the failure
						// toast.
						if (Boolean.parseBoolean(response)) {
							finish();
							T.showShort(WithdrawalActivity.this, "提现成功，请等待管理员处理。");
						} else {
							T.showShort(WithdrawalActivity.this, "提现失败，请重试。");
						}
						pDialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						T.showShort(WithdrawalActivity.this,
								V.errorDecode(error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// The raw text of the amount field, read when Volley builds the body; an empty
				// field sends an empty string.
				map.put("money", moneyEditText.getText().toString());
				return map;
			}
		};

		requestQueue.add(stringRequest);
	}
	
}
