/*
 * Shows the store's wallet figures, fetched once on creation from the wallet endpoint, and routes
 * the two buttons. Withdrawal opens the withdrawal screen only after the fetch has found a
 * non-empty alipay_name; otherwise it shows a hint and opens the Alipay info screen. Record opens
 * the withdrawal log. canWithdrawal is the only state shared between the response handler and the
 * click handler.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseSwipeBackActivity implements
		View.OnClickListener {
	private TextView totalMoneyTextView, orderVolumeTextView,
			salesAmountTextView, shareCountTextView, orderTurnoverTextView,
			weekIncomeTextView, totalIncomeTextView,regIncomeTextView,regCountTextView;
	private Button withdrawal, record;
	/**
	 * Stays false if the request fails, if a key is missing, or if the reply has not arrived yet,
	 * so any of these sends a withdrawal tap to AlipayInfoActivity.
	 */
	private boolean canWithdrawal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		initActionBar("我的钱包");
		initView();
		network();
	}

	private void network() {
		RequestQueue mQueue = NetTools.getRequestQueue(this);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				ApiData.getMyWalletUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// One try covers every field, so the first missing key stops the rest and
						// skips the alipay check. For example, a missing "reg" object leaves both
						// reg fields blank and canWithdrawal false.
						try {
							totalMoneyTextView.setText(response.getString(
									"total_money").toString());
							orderVolumeTextView.setText(response
									.getJSONObject("storeDealCounts")
									.getString("total").toString());
							salesAmountTextView.setText(response
									.getJSONObject("storeInfo")
									.getString("store_turnover").toString());
							// For a JSON null, getString returns the text "null", so these three
							// counts compare against that string and show "0" instead. The other
							// fields would show "null" as it is.
							shareCountTextView.setText(!"null".equals(response
									.getJSONObject("shareCounts")
									.getString("counts").toString()) ? response
									.getJSONObject("shareCounts")
									.getString("counts").toString()
									: "0");
							orderTurnoverTextView.setText(!"null".equals(response
									.getJSONObject("dealCounts")
									.getString("counts").toString()) ? response
									.getJSONObject("dealCounts")
									.getString("counts").toString() : "0");
							weekIncomeTextView.setText(!"null".equals(response
									.getJSONObject("weekMoneyCounts")
									.getString("counts").toString()) ? response
									.getJSONObject("weekMoneyCounts")
									.getString("counts").toString() : "0");
							totalIncomeTextView.setText(response
									.getJSONObject("storeInfo")
									.getString("totalmoney"));
							regCountTextView.setText(response.getJSONObject("reg")
									.getString("count"));
							regIncomeTextView.setText(response.getJSONObject("reg")
									.getString("money"));

							// A JSON null or "" alipay_name means no Alipay is bound; any other
							// text enables withdrawal.
							if (!TextUtils.isEmpty(response.getJSONObject(
									"storeInfo").getString("alipay_name"))
									&& !response
											.getJSONObject("storeInfo")
											.isNull("alipay_name")) {
								canWithdrawal = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("Lee", e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						T.showShort(MyWalletActivity.this, V.errorDecode(e));
					}
				});
		mQueue.add(jsonRequest);
	}

	private void initView() {
		totalMoneyTextView = (TextView) findViewById(R.id.textView_totalMoney);
		orderVolumeTextView = (TextView) findViewById(R.id.textView_orderVolume);
		salesAmountTextView = (TextView) findViewById(R.id.textView_salesAmount);
		shareCountTextView = (TextView) findViewById(R.id.textView_shareCount);
		orderTurnoverTextView = (TextView) findViewById(R.id.textView_orderTurnover);
		weekIncomeTextView = (TextView) findViewById(R.id.textView_weekIncome);
		totalIncomeTextView = (TextView) findViewById(R.id.textView_total_income);
		regCountTextView = (TextView) findViewById(R.id.textView_regCount);
		regIncomeTextView = (TextView) findViewById(R.id.textView_regIncome);
		withdrawal = (Button) findViewById(R.id.button_withdrawal);
		record = (Button) findViewById(R.id.button_record);
		withdrawal.setOnClickListener(this);
		record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is reused; each case sets its target class before starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_withdrawal:
			if (canWithdrawal) {
				intent.setClass(MyWalletActivity.this,
						WithdrawalActivity.class);
			} else {
				T.showShort(MyWalletActivity.this, "提现需要先绑定支付宝信息哦");
				intent.setClass(MyWalletActivity.this,
						AlipayInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.button_record:
			intent.setClass(MyWalletActivity.this, WithdrawalLogActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
