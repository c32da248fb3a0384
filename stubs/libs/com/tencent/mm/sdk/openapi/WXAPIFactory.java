/*
 * A stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here. It plays the WeChat
 * app's part on this device: the signed-in WeChat user has one openid per app id, kept in its own
 * preferences file, and a SendAuth request is answered at once (no confirming screen) with a fresh code that
 * names that user, delivered to the calling app's <package>.wxapi.WXEntryActivity as WeChat does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {
        private static final String EXTRA_TYPE = "_wxapi_command_type";
        private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
        private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
        private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || appId == null) return false;
            SharedPreferences sp = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
            String openid = sp.getString("openid_" + appId, "");
            if (openid.equals("")) {
                openid = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                sp.edit().putString("openid_" + appId, openid).commit();
            }
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR, BaseResp.ERR_OK);
            answer.putExtra(EXTRA_CODE, openid + "." + UUID.randomUUID().toString().replace("-", "").substring(0, 8));
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ERR_OK);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
            return false;
        }
    }
}
