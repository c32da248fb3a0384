/*
 * Sends user feedback text. A click first rejects blank input, then posts the text with Volley to
 * ApiData.getFeedbackUrl() behind a progress dialog. A reply of "true" thanks the user and closes
 * the page; any other reply or a network error leaves the page open so the text can be sent again.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 意见反馈
 * */

public class FeedbackActivity extends BaseSwipeBackActivity {

    /**
     * Read both for the blank check and for the request body.
     */
    private EditText content;
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initActionBar("意见反馈");

        content = (EditText) findViewById(R.id.editText_content);
        send = (Button) findViewById(R.id.button_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming here makes whitespace-only input, such as "   ", count as empty, so it
                // shows the prompt and no request is made.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    T.showShort(FeedbackActivity.this, "请输入反馈内容");
                    return;
                }
                // Only reached when the trimmed text is non-empty.
                network();
            }
        });
    }

    private void network() {
        // The dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "请稍后...");
        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Method.POST, ApiData.getFeedbackUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        // Only a body of "true", ignoring case, counts as success; any other body
                        // shows the failure toast.
                        if (Boolean.parseBoolean(response)) {
                            T.showShort(FeedbackActivity.this, "反馈成功，感谢您的意见！");
                            finish();
                        } else {
                            T.showShort(FeedbackActivity.this, "反馈失败，请重试。");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // Network and HTTP errors are shown as the text V.errorDecode builds.
                        T.showShort(FeedbackActivity.this, V.errorDecode(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", content.getText().toString());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

}
