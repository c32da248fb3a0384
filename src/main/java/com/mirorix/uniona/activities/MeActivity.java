/*
 * Personal settings screen that loads the store's name, phone and logo from the settings endpoint
 * once on creation, and opens a sub-screen for each tapped row. Logging out starts LoginActivity
 * and then calls Activities.finish. The activity registers with the default EventBus in onStart
 * and unregisters in onDestroy; its NetActionEvent handler has an empty body.
 */
package com.mirorix.uniona.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.Activities;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.event.NetActionEvent;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我
 * */

public class MeActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView logo;
    private TextView name,phone;
    private RelativeLayout info,myCard,bindPhone,alipay,feedback,settings;
    private Button loginout;

    /**
     * Universal Image Loader's shared singleton; displayImage needs it to have been initialized
     * with a configuration before use.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        initActionBar("个人设置");

        initView();
        // Runs after initView, because the response callback writes straight into the name, phone
        // and logo views.
        network();
    }

    // This method will be called when a NetActionEvent is posted
    public void onEventMainThread(NetActionEvent event){

    }

    private void initView() {
        info = (RelativeLayout) findViewById(R.id.layout_info);
        logo = (ImageView) findViewById(R.id.imageView_logo);
        name = (TextView) findViewById(R.id.textView_name);
        phone = (TextView) findViewById(R.id.textView_phone);

        myCard = (RelativeLayout) findViewById(R.id.layout_QRcode);
        bindPhone = (RelativeLayout) findViewById(R.id.layout_bindPhone);
        alipay = (RelativeLayout) findViewById(R.id.layout_alipay);

        feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        settings = (RelativeLayout) findViewById(R.id.layout_settings);
        loginout = (Button) findViewById(R.id.button_loginout);

        info.setOnClickListener(this);
        myCard.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
        alipay.setOnClickListener(this);
        feedback.setOnClickListener(this);
        settings.setOnClickListener(this);
        loginout.setOnClickListener(this);
    }

    /**
     * A Volley GET, since the body is null, with no progress dialog; a failure only shows a toast
     * and leaves the views unchanged.
     */
    private void network() {
        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getSettingDataUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The fields are set in order, so a missing phone key leaves the name set and the
                // logo not loaded.
                try {
                    name.setText(response.getString("name"));
                    phone.setText(response.getString("phone"));
                    imageLoader.displayImage(response.getString("logo"), logo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(MeActivity.this, V.errorDecode(error));
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every row; only the matching case gives it a target class, and any
        // other id leaves it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_info:
                intent.setClass(this, MyStoreEditActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_QRcode:
                intent.setClass(this, CardAcrivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bindPhone:
                intent.setClass(this, BindPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_alipay:
                intent.setClass(this, AlipayInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_feedback:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_settings:
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
            // LoginActivity clears the login session in its own onCreate, so this button needs
            // only to start it and then call Activities.finish.
            case R.id.button_loginout:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.activity_slide_out_left);
                Activities.finish();
                break;
        }
    }

    //EventBus 的订阅方法
    @Override
    public void onStart() {
        super.onStart();
        // EventBus looks up onEventMainThread methods when this activity registers. onStart can
        // run again after the screen returns from the background, while unregistering happens only
        // in onDestroy, so a second register throws and is swallowed here.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        try {
            // The unregister is wrapped in case registration in onStart had failed and left
            // nothing to remove.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }
}
