/*
 * Saves a name and an Alipay account for the user. The button posts both fields with Volley to
 * ApiData.getUpdateAlipayUrl(). A progress dialog covers the screen until the success or error
 * callback dismisses it. A reply body of "true" shows a success toast and closes the page; any
 * other reply keeps the page open for another try.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mirorix.uniona.tools.NetTools;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定支付宝：姓名与支付宝账号
 * */

public class AlipayInfoActivity extends BaseSwipeBackActivity {

    /**
     * Inputs read in getParams when the request body is built, so the text current at send time is
     * posted.
     */
    private EditText name, account;
    private Button change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_info);
        initActionBar("支付宝信息");

        name = (EditText) findViewById(R.id.editText_name);
        // The account field is the view with id editText_email.
        account = (EditText) findViewById(R.id.editText_email);
        change = (Button) findViewById(R.id.button_change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                network();
            }
        });
    }

    private void network() {
        // The dialog is final so both callbacks can dismiss it; each path dismisses it before any
        // toast or finish.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "请稍后...");
        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Method.POST, ApiData.getUpdateAlipayUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        // Boolean.parseBoolean is true only for "true" in any letter case; an
                        // empty body, a JSON object or "1" all count as failure.
                        if (Boolean.parseBoolean(response)) {
                            T.showShort(AlipayInfoActivity.this, "支付宝信息保存成功");
                            finish();
                        } else {
                            T.showShort(AlipayInfoActivity.this, "保存失败，请重试。");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // V.errorDecode turns the Volley error into the toast text.
                        T.showShort(AlipayInfoActivity.this, V.errorDecode(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("alipay_name", name.getText().toString());
                map.put("alipay_account", account.getText().toString());
                return map;
            }
        };
        // The queue sends the request off the UI thread and runs the listeners back on the main
        // thread.
        requestQueue.add(stringRequest);
    }

}
