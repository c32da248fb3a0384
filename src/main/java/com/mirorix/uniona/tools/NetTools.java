package com.mirorix.uniona.tools;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.data.UserData;

/**
 * 网络相关工具
 */
public class NetTools {

    private static RequestQueue requestQueue;

    /** The app's one request queue, made on first use, so that its threads serve every screen. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Loads the saved session; with none, sends the user to log in.
     *
     * @return whether a session is there
     */
    public static boolean checkUsersession(Context context) {
        if (UserData.getUSER_SESSION(context).equals("")) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }
}
