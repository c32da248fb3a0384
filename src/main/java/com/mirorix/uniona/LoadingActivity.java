/*
 * Launch screen that reads stored user data to choose the next page, starts it, then finishes
 * itself so Back never returns here.
 */
package com.mirorix.uniona;

import android.content.Intent;
import android.os.Bundle;

import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.data.UserData;

/**
 * 启动页：首次打开（或新版本）进引导页，未登录进登录页，否则进首页
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Class<?> next;
        if (UserData.getFristOpen(this)) {
            next = WelcomeActivity.class;
        } else if (UserData.getUSER_SESSION(this).equals("")) {
            next = LoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finished right after startActivity so the launch screen leaves the back stack.
        finish();
    }
}
