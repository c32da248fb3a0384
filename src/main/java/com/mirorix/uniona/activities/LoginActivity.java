/*
 * Signs a user in by one of three routes (a username and password posted to the login endpoint,
 * WeChat authorization, or QQ authorization) and then moves them to the next screen. Each
 * successful route stores a session through UserData and then calls loginComplete, which fetches
 * store data and picks phone binding, store editing or the main screen. The WeChat route is split
 * across a broadcast: the button registers a receiver for WX_LOGIN and sends an auth request, and
 * the receiver later exchanges the code read from UserData for a session. The shared
 * progressDialog field is shown by whichever route starts network work and is dismissed in that
 * route's callbacks.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.mirorix.uniona.data.ApiData;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG="Avery";
    //微信登陆相关
    public static final String WX_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * Public so that a sender outside this class can broadcast with it; onReceive compares the
     * incoming action against this exact string before it exchanges the code.
     */
    public static final String WX_LOGIN = "wxlogin";         //登录广播
    /**
     * Null until the first WeChat button press; regToWx creates and registers a fresh instance on
     * each press, so sendReq has to follow regToWx.
     */
    private IWXAPI wxapi;               //微信api

    /**
     * Static and replaced by login() on every QQ button press.
     */
    public static Tencent mTencent;

    private EditText userNameEditText, passwordEditText;
    private CheckBox autoLoginBox;
    private Button loginButton;
    private ImageView QQLoginButton,WXLoginButton;
    /**
     * Shared by all login routes: each route assigns it when its request starts, and that route's
     * callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private TextView regTextView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar("登录");

        userNameEditText = (EditText) findViewById(R.id.editText_userName);
        passwordEditText = (EditText) findViewById(R.id.editText_password);
        autoLoginBox = (CheckBox) findViewById(R.id.checkBox_auto_login);
        loginButton = (Button) findViewById(R.id.button_login);
        WXLoginButton = (ImageView) findViewById(R.id.button_WX);
        QQLoginButton = (ImageView) findViewById(R.id.button_QQ);
        regTextView = (TextView) findViewById(R.id.textView_reg);
        regTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        loginButton.setOnClickListener(this);
        WXLoginButton.setOnClickListener(this);
        QQLoginButton.setOnClickListener(this);
        regTextView.setOnClickListener(this);

        // Runs on every creation of this screen, before any login route can store new session
        // data; logging out from MeActivity lands here for this reason.
        UserData.cleanLoginSession(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty. The username is checked first, so when both are empty only the username
                // prompt appears.
                if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())) {
                    userNameEditText.requestFocus();
                    openInput(userNameEditText);
                    T.showShort(this, "请输入手机号！");
                } else if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                    passwordEditText.requestFocus();
                    openInput(passwordEditText);
                    T.showShort(this, "请输入密码！");
                } else {
                    // Reached only when both fields are non-empty; getParams sends the untrimmed
                    // text.
                    netWork();
                }
                break;
            case R.id.textView_reg:
                Intent intent = new Intent();
                intent.setClass(this, RegActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.not_anim);
                // Finishing here keeps the login screen out of the back stack behind registration.
                finish();
                break;
            case R.id.button_WX:
                // The receiver is registered before the auth request is sent, so the WX_LOGIN
                // broadcast carrying the result has a listener when it arrives.
                registerBoradcastReceiver();
                regToWx();
                final SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for the user-info scope; the result comes back through the WX_LOGIN
                // broadcast, not through this method.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxapi.sendReq(req);
                break;
            case R.id.button_QQ:
                login();
                break;
        }
    }

    //登陆后获取用户信息用于判断要进入哪个界面并进行相应数据设置
    private void loginComplete() {
        // Every caller stores the session just before calling this. A JsonObjectRequest with a
        // null body is a Volley GET, so the stored session is the only login state this request
        // can use.
        Log.i(TAG, "Session loaded");

        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiData.getStoreEditUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismisses the dialog that the calling route showed, before the next screen is
                // chosen.
                progressDialog.dismiss();
                String phone = "";
                String storeName = "";
                // Both values start empty, so a missing key leaves "". If phone is missing,
                // getString throws before store_name is read, both stay empty, and the user is
                // sent to phone binding.
                try {
                    phone = response.getString("phone");
                    storeName = response.getString("store_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                //没绑定手机进入手机绑定界面，绑定后转到店铺编辑界面
                if (phone.equals("")) {
                    intent.setClass(LoginActivity.this, NewBindPhoneActivity.class);
                    intent.putExtra("toEditStoreInfo", true);
                } else if (!phone.equals("") && storeName.equals("")) {          //已绑定手机但没资料，进入店铺编辑
                    intent.setClass(LoginActivity.this, MyStoreEditActivity.class);
                    intent.putExtra("toMainActivity", true);
                } else {
                    intent.setClass(LoginActivity.this, MainActivity.class);     //已绑定手机且已编辑过资料，进主界面
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.not_anim);
                // The login screen is removed from the back stack once the next screen starts.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the user stays on the login screen.
                T.showShort(LoginActivity.this, V.errorDecode(error));
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    //用于登录的联网获取数据
    private void netWork() {
        // Shown before the request is queued and dismissed in each outcome: a parsed reply, a JSON
        // parse failure and a network error.
        progressDialog = ProgressDialog.show(this, null, "请稍后...");

        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/platf/i/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("Login response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An error flag of false means success; the nested data object must then hold
                    // usersession, username and uid, or the catch below runs.
                    if (!jsonObject.getBoolean("error")) {
                        // With auto-login checked the values go through UserData.setUserInfo with
                        // this context. Otherwise they are written only to UserData's static
                        // fields, which last only as long as the process.
                        if (autoLoginBox.isChecked()) {
                            UserData.setUserInfo(LoginActivity.this,
                                    jsonObject.getJSONObject("data").getString("usersession"),
                                    jsonObject.getJSONObject("data").getString("username"),
                                    jsonObject.getJSONObject("data").getString("uid"));
                        }else {
                            UserData.USER_SESSION = jsonObject.getJSONObject("data").getString("usersession");
                            UserData.USER_NAME = jsonObject.getJSONObject("data").getString("username");;
                            UserData.USER_ID = jsonObject.getJSONObject("data").getString("uid");
                        }
                        // loginComplete queues its own request and returns at once, so the message
                        // and dismiss below still run for both successful and failed replies.
                        loginComplete();
                    }
                    // The server's info text is shown for both success and failure; a reply with
                    // no info key throws here, and the catch dismisses the dialog without a
                    // message.
                    T.showShort(LoginActivity.this, jsonObject.getString("info"));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Log.e(TAG, "LoginActivity_JSONException:" + e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "LoginActivity_VolleyError:" + error.getMessage(), error);
                T.showShort(LoginActivity.this, V.errorDecode(error));
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // For a POST StringRequest, Volley sends this map as a form-encoded body, built
                // from the text fields when the request is sent.
                Map<String, String> map = new HashMap<>();
                map.put("username", userNameEditText.getText().toString());
                map.put("password", passwordEditText.getText().toString());
                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Called right after requestFocus, so the soft keyboard opens on the field that is missing
     * input.
     */
    private void openInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void regToWx() {
        // The third argument turns on signature checking; the app id is registered again on every
        // WeChat press.
        wxapi = WXAPIFactory.createWXAPI(this, WX_ID, true);
        wxapi.registerApp(WX_ID);
    }

    /**
     * The matching unregister happens only in onDestroy.
     */
    public void registerBoradcastReceiver(){
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WX_LOGIN);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored; only WX_LOGIN starts the code exchange.
            if(action.equals(WX_LOGIN)){
                Log.e(TAG, "WX_LOGIN");
                progressDialog = ProgressDialog.show(LoginActivity.this, null, "加载中……");
                RequestQueue requestQueue = NetTools.getRequestQueue(LoginActivity.this);
                // The authorization code is read from UserData, so whatever sends the broadcast
                // has to store it there first.
                String url = "https://store.example/api/api/appLogin/weixin/"+ UserData.getCode()+"?fromapp=uniona";
                L.i("URL:"+url);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "res received");
                        if(!response.equals("")){
                            try {
                                // Third-party logins always go through setUserInfo, whatever the
                                // auto-login box shows; loginComplete then dismisses the dialog
                                // when it succeeds.
                                UserData.setUserInfo(LoginActivity.this,response.getString("usersession"),response.getString("username"),response.getString("uid"));
                                loginComplete();
                            } catch (JSONException e) {
                                // If a key is missing, the dialog is dismissed without a message
                                // and the user stays here.
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "WX_LOGIN_VolleyError:" + error.getMessage(), error);
                        T.showShort(LoginActivity.this, V.errorDecode(error));
                        progressDialog.dismiss();
                    }
                });
                requestQueue.add(jsonObjectRequest);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because the receiver exists only after the WeChat button was pressed;
            // Android throws IllegalArgumentException for an unregistered receiver, and that is
            // swallowed here.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    public void login() {
        // If the new instance already reports a valid session, no login starts and the press does
        // nothing more.
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        if (!mTencent.isSessionValid()) {
            // Requests the "all" scope; the SDK reports the result to loginListener.
            mTencent.login(this, "all", loginListener);
        }
    }

    /*
     * QQ登录回调接口
     */
    IUiListener loginListener = new BaseUiListener() {
        // BaseUiListener calls this only with a non-empty JSON object. It exchanges the openid and
        // access_token for this app's own session.
        @Override
        protected void doComplete(JSONObject values) {
            progressDialog = ProgressDialog.show(LoginActivity.this, null, "Loading");

            // A missing key leaves an empty string, and that empty value is still placed in the
            // URL.
            String openID="";
            String access_token="";
            try {
                openID = values.getString("openid");
                access_token = values.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestQueue requestQueue = NetTools.getRequestQueue(LoginActivity.this);
            String url = "https://store.example/api/api/appLogin/qq/"+openID+"?access_token="+access_token+"&fromapp=uniona";
            // Logs only the part before '?', so the access token stays out of the log.
            Log.i(TAG,"URL:"+url.substring(0, url.indexOf('?')));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(!response.equals("")){
                        try {
                            UserData.setUserInfo(LoginActivity.this,response.getString("usersession"),response.getString("username"),response.getString("uid"));
                            loginComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "QQLOGIN_VolleyError:" + error.getMessage(), error);
                    T.showShort(LoginActivity.this, V.errorDecode(error));
                    progressDialog.dismiss();
                }
            });
            requestQueue.add(jsonObjectRequest);
        }
    };

    /**
     * Filters SDK results: a null or empty JSON object shows a failure toast and stops, and
     * anything else shows success and goes to doComplete. Errors are only logged, and a cancel
     * does nothing.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                T.showShort(LoginActivity.this,"返回为空,登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                T.showShort(LoginActivity.this,"返回为空,登录失败");
                return;
            }
            T.showShort(LoginActivity.this,"登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * Does nothing here; loginListener overrides it with the code exchange.
         */
        protected void doComplete(JSONObject values) {

        }
        @Override
        public void onError(UiError e) {
            Log.i(TAG, "onError: "+e.errorDetail);
        }

        @Override
        public void onCancel() {
        }
    }
}
