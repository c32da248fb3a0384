/*
 * Runs the first step of changing the bound phone number: verifying the old number. The get-code
 * button posts the typed phone to an SMS endpoint, shows a progress dialog and, on success, starts
 * a 60-second countdown on the button while it stays disabled. The bind button posts the phone and
 * the entered code with action checkOldPhone; if the server accepts them, NewBindPhoneActivity
 * opens and this screen closes. Both requests add the stored user session to the URL and go
 * through NetTools' shared RequestQueue.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class BindPhoneActivity extends BaseSwipeBackActivity {

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button getCodeButton, bindButton;
    private ProgressDialog pDialog;

    /**
     * Countdown value in seconds shown on the get-code button; it is reset to 60 when the
     * countdown ends.
     */
    private int timeDown = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current value, then decrements it and schedules itself again one
            // second later.
            getCodeButton.setText("" + timeDown--);
            handler.postDelayed(this, 1000);
            // After the tick that shows 0, timeDown is -1, so the pending repost is removed and
            // the button is reset. A full run shows 60 down to 0, which is 61 ticks.
            if (timeDown < 0) {
                handler.removeCallbacks(runnable);
                timeDown = 60;
                getCodeButton.setClickable(true);
                getCodeButton.setBackgroundResource(R.drawable.getcode_radius_border);
                getCodeButton.setText("发送验证码");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        initActionBar("更换绑定手机号");

        phoneEditText = (EditText)findViewById(R.id.editText_phone);
        codeEditText = (EditText) findViewById(R.id.editText_code);
        getCodeButton = (Button) findViewById(R.id.button_getcode);
        bindButton = (Button) findViewById(R.id.button_bind);

        // The same layout is reused here with a hint and button label for the old-number step.
        phoneEditText.setHint("输入原手机号码...");
        bindButton.setText("下一步");

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed in both the success and the error callback, so it never
                // stays open after the request ends.
                pDialog = ProgressDialog.show(BindPhoneActivity.this, null, "请稍后...");

                // The session value is added to the URL as a query parameter, while the phone goes
                // in the POST body.
                final String URL = "https://api.example/platf/i/sendShortmsg/change_bind_phone_old.html?allusersession=" + UserData.getUSER_SESSION();
                RequestQueue requestQueue = NetTools.getRequestQueue(BindPhoneActivity.this);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,

                        new Response.Listener<String>() {     //服务器响应成功的回调
                            @Override
                            public void onResponse(String response) {
                                pDialog.dismiss();
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // A negative error code means the server refused, and its msg
                                    // is shown; any other value counts as a sent code.
                                    if (result.getInt("error") < 0) {
                                        T.showShort(BindPhoneActivity.this, result.getString("msg"));
                                    } else {
                                        T.showShort(BindPhoneActivity.this, "验证码发送成功！");
                                        // The countdown starts only after the server confirms, and
                                        // the button is made unclickable so no second code is
                                        // requested until it ends.
                                        handler.post(runnable);
                                        getCodeButton.setClickable(false);
                                        getCodeButton.setBackgroundResource(R.drawable.getcode_radius_border_unclick);
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only logged; the dialog is already closed,
                                    // so the screen stays usable.
                                    e.printStackTrace();
                                }
                                Log.i("Dev", "response:" + response);
                            }
                        }, new Response.ErrorListener() {     //服务器响应失败的回调

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        T.showShort(BindPhoneActivity.this, V.errorDecode(error));
                    }
                }) {
                    //请求的参数传递的代码块响应
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the request body, so it reads the
                        // phone field's text at send time.
                        Map<String, String> map = new HashMap<>();
                        map.put("phone", phoneEditText.getText().toString());

                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No progress dialog is shown for this request, so the screen stays interactive
                // while it runs.
                final String URL = "https://api.example/platf/i/bindPhone?allusersession=" + UserData.getUSER_SESSION();
                RequestQueue requestQueue = NetTools.getRequestQueue(BindPhoneActivity.this);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,

                        new Response.Listener<String>() {     //服务器响应成功的回调
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // Here error is read as a boolean; true shows the server's
                                    // info text, and false moves on to the new-number screen.
                                    if (result.getBoolean("error")) {
                                        T.showShort(BindPhoneActivity.this, result.getString("info"));
                                    } else {
                                        Intent intent = new Intent(BindPhoneActivity.this, NewBindPhoneActivity.class);
                                        startActivity(intent);
                                        // Finishing this step means Back from the next screen
                                        // skips the old-number check.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("Dev", "response:" + response);
                            }
                        }, new Response.ErrorListener() {     //服务器响应失败的回调

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        T.showShort(BindPhoneActivity.this, V.errorDecode(error));
                    }
                }) {
                    //请求的参数传递的代码块响应
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        // The action value tells the endpoint which check to run on the old phone
                        // and code pair.
                        map.put("action", "checkOldPhone");
                        map.put("phone", phoneEditText.getText().toString());
                        map.put("code", codeEditText.getText().toString());

                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });
    }
}
