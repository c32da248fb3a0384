/*
 * A stand-in for the QQ SDK (com.tencent.tauth), which can't be had here. It plays QQ's part on
 * this device: the signed-in QQ user is one openid kept in its own preferences file, and login
 * answers the listener (on the main thread, after the call returns, as QQ does) with that openid
 * and a fresh access_token, without a confirming screen.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Context context;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences sp = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        String openid = sp.getString("openid_" + appId, "");
        if (openid.equals("")) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("openid_" + appId, openid).commit();
        }
        accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        expiresAt = System.currentTimeMillis() + 7776000L * 1000;
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openid);
            answer.put("access_token", accessToken);
            answer.put("expires_in", 7776000);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.toString(), e.toString()));
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }
}
