/*
 * Keeps the login session, user name and user id in public static fields, backed by the private
 * preferences file named by SPNAME, along with slider image URLs, a code string and a first-open
 * check. The Context getters load all three login fields from preferences when the field they
 * return is empty, so values written by setUserInfo survive a restart. getFristOpen compares the
 * stored version code with the current one, and setFristOpen records the current one, so the check
 * turns false afterwards.
 */
package com.mirorix.uniona.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirorix.uniona.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserData {
    private static final String SPNAME = "cache";
    public static String USER_SESSION = "";
    public static String USER_NAME = "";
    public static String USER_ID = "";
    private static List<String> sliderImagesUrl = new ArrayList<>();
    private static final String SP_NAME = "n";
    private static final String SP_SESSION = "s";
    private static final String SP_UID = "i";
    private static final String SP_VERCODE = "v";
    private static boolean fristOpen;
    private static String code;

    public static String getCode() {
        return code;
    }

    public static void setCode(String code) {
        UserData.code = code;
    }

    public static void setSliderImagesUrl(List<String> imaList) {
        // The old list is cleared before the reference is swapped, so anyone still holding it from
        // getSliderImagesUrl sees it empty.
        sliderImagesUrl.clear();
        sliderImagesUrl = imaList;
    }

    public static void setSliderImagesUrl(JSONArray imgList) {
        sliderImagesUrl.clear();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < imgList.length(); i++) {
            try {
                // An entry without a pic key is skipped, and the rest keep their order.
                list.add(imgList.getJSONObject(i).getString("pic"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sliderImagesUrl = list;
    }

    public static List<String> getSliderImagesUrl() {
        return sliderImagesUrl;
    }

    public static String getUSER_SESSION() {
        return USER_SESSION;
    }

    public static String getUSER_SESSION(Context mContext) {
        // Only an empty session triggers a reload, and the reload also refreshes name and id; any
        // failure leaves the fields unchanged.
        if (USER_SESSION.equals("")) {
            try {
                SharedPreferences preferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
                USER_SESSION = preferences.getString(SP_SESSION, "");
                USER_NAME = preferences.getString(SP_NAME, "");
                USER_ID = preferences.getString(SP_UID, "");
            } catch (Exception e) {
            }
        }
        return USER_SESSION;
    }

    public static void setFristOpen(Context mContext, int versionCode) {


        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(SP_VERCODE, versionCode);
        editor.commit();
    }

    public static boolean getFristOpen(Context mContext) {

        try {
            SharedPreferences preferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
            // The stored code defaults to 0, so before setFristOpen has ever run, this returns
            // true unless the current code is also 0.
            int storedVersionCode = preferences.getInt(SP_VERCODE, 0);
            int currentVersionCode = AppUtils.getVersionCode(mContext);
            if (storedVersionCode != currentVersionCode) {
                fristOpen = true;
            } else {
                fristOpen = false;
            }
            // The login fields are reloaded on every call, even when they are already set.
            USER_SESSION = preferences.getString(SP_SESSION, "");
            USER_NAME = preferences.getString(SP_NAME, "");
            USER_ID = preferences.getString(SP_UID, "");
        } catch (Exception e) {
        }
        // If reading fails, this returns the result of the previous call, or false on the first
        // call.
        return fristOpen;

    }

    public static void setUSER_SESSION(String USER_SESSION) {
        UserData.USER_SESSION = USER_SESSION;
    }

    /**
     * An empty name or id leaves the stored value as it was.
     */
    public static void setUserInfo(Context mContext, String user_session, String user_name, String user_id) {
        USER_NAME = user_name;
        USER_SESSION = user_session;
        USER_ID = user_id;

        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // The session is written even when empty; user_name and user_id must not be null, since
        // equals is called on them.
        editor.putString(SP_SESSION, user_session);
        if (!user_name.equals("")) editor.putString(SP_NAME, user_name);
        if (!user_id.equals("")) editor.putString(SP_UID, user_id);
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();

    }

    public static String getUSER_ID() {
        return USER_ID;
    }

    public static String getUSER_ID(Context mContext) {
        if (USER_ID.equals("")) {
            SharedPreferences preferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
            USER_SESSION = preferences.getString(SP_SESSION, "");
            USER_NAME = preferences.getString(SP_NAME, "");
            USER_ID = preferences.getString(SP_UID, "");

        }
        return USER_ID;
    }

    public static String getUSER_NAME(Context mContext) {
        if (USER_NAME.equals("")) {
            SharedPreferences preferences = mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
            USER_SESSION = preferences.getString(SP_SESSION, "");
            USER_NAME = preferences.getString(SP_NAME, "");
            USER_ID = preferences.getString(SP_UID, "");
        }
        return USER_NAME;
    }

    public static void cleanLoginSession(Context mContext) {
        USER_ID = "";
        USER_NAME = "";
        USER_SESSION = "";
        // code is reset too, so getCode returns an empty string after logout.
        code = "";
        // Empty strings keep the stored name and id in setUserInfo, so they are removed after it.
        setUserInfo(mContext, "", "", "");
        mContext.getSharedPreferences(SPNAME, Context.MODE_PRIVATE).edit().remove(SP_NAME).remove(SP_UID).commit();
    }


}
