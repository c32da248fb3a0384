/*
 * Receives replies from the WeChat SDK: onCreate passes the launching intent to handleIntent with
 * this activity as handler, then finishes, so the activity is never left on screen.
 */
package com.mirorix.uniona.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.data.UserData;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：收到微信登录授权的 code 后存入 UserData，并发出 wxlogin 广播，由登录/注册页继续登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, LoginActivity.WX_ID, false);
        wxapi.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests coming from the SDK need no handling here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an auth reply with ERR_OK is kept; cancelled, denied or other replies are dropped,
        // so the login screen gets no broadcast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            UserData.setCode(((SendAuth.Resp) resp).code);
            sendBroadcast(new Intent(LoginActivity.WX_LOGIN));
        }
    }
}
