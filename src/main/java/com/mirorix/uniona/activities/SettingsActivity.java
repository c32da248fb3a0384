/*
 * Runs a settings screen with three rows: clear cached data, check for an app update, and open
 * AboutActivity. The update check fetches version info from the server and, when a newer version
 * exists, hands it to VersionManager as either a mandatory or an optional update dialog. The cache
 * row first asks for confirmation in a CustomDialog, then clears application data and both
 * ImageLoader caches.
 */
package com.mirorix.uniona.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.tools.VersionManager;
import com.mirorix.uniona.util.AppUtils;
import com.mirorix.uniona.util.DataCleanUtils;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;
import com.mirorix.uniona.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private RelativeLayout cleanCache, update, about;
    private PopupWindow pop = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initActionBar("设置");
        initView();
    }

    private void initView() {
        cleanCache = (RelativeLayout) findViewById(R.id.layout_clean);
        update = (RelativeLayout) findViewById(R.id.layout_update);
        about = (RelativeLayout) findViewById(R.id.layout_aboutme);

        cleanCache.setOnClickListener(this);
        update.setOnClickListener(this);
        about.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_clean:
                cleanCache();
                break;
            case R.id.layout_update:
                checkUpdate(this);
                break;
            case R.id.layout_aboutme:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Compares the installed version code from AppUtils with the server's "verCode", which arrives
     * as a string and is parsed. For example, installed 5 with server "6" shows an update dialog,
     * while server "5" shows the up-to-date toast. A "must" of 1 picks showMustUpdateDialog and
     * returns early after dismissing the progress dialog; any other value gets the optional
     * dialog. A missing field shows a failure toast.
     */
    private void checkUpdate(final Context context) {
        final ProgressDialog pDialog = ProgressDialog.show(context, null, "正在检查新版本，请稍后...");

        RequestQueue requestQueue = NetTools.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest("https://shop.example/api/api/android_ver/uniona", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Lee", response.toString());
                        try {
                            String versionCode = response.getString("verCode");
                            String versionName = response.getString("ver");
                            String downloadUrl = response.getString("url");
                            String updateInfo = response.getString("dec");
                            int must = response.getInt("must");

                            if (AppUtils.getVersionCode(context) < Integer.parseInt(versionCode)) {
                                VersionManager vManager = new VersionManager(context);
                                if (must == 1) {
                                    vManager.showMustUpdateDialog(downloadUrl, versionName, updateInfo);
                                    pDialog.dismiss();
                                    return;
                                }
                                vManager.showUpdateDialog(downloadUrl, versionName, updateInfo);
                            } else {
                                T.showShort(context, "已是最新版本！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(context, "检查新版本失败！");
                        }

                        // Reached by both the optional-update and up-to-date paths; the mandatory
                        // path has already dismissed the dialog before its early return.
                        pDialog.dismiss();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                T.showShort(SettingsActivity.this, V.errorDecode(volleyError));
                pDialog.dismiss();
            }
        });

        requestQueue.add(request);
    }

    /**
     * The confirmation dialog cannot be cancelled, so Back cannot close it and the user must press
     * one of its two buttons. Alpha 0.9 makes its window slightly see-through. Title, text and
     * listener are set after show().
     */
    private void cleanCache() {

        final CustomDialog dialog = new CustomDialog(this, R.style.mystyle);
        WindowManager.LayoutParams wmLayoutParams = dialog.getWindow().getAttributes();
        wmLayoutParams.alpha = 0.9f;
        dialog.getWindow().setAttributes(wmLayoutParams);
        dialog.setCancelable(false);
        dialog.show();

        dialog.setTitleText("提示")
                .setContent("确定清楚缓存?")
                .setConfirmButtonText("确定")
                .setCancelButtonText("取消")
                .setOnButtonClickListener(new CustomDialog.onButtonClickListener() {
                    @Override
                    public void onConfirmButtonClick() {
                        dialog.dismiss();
                        // Clearing runs in three steps: application data through DataCleanUtils,
                        // then the ImageLoader memory cache, then its disk cache.
                        DataCleanUtils.cleanApplicationData(SettingsActivity.this);
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        T.showShort(SettingsActivity.this, "清楚缓存已完成！");
                    }

                    @Override
                    public void onCancelButtonClick() {
                        dialog.dismiss();

                    }
                });


    }

}
