/*
 * Maps a Volley error to a short Chinese message for the user. It tests the error message text for
 * Volley's timeout and no-connection class names, and gives the generic connection-error text for
 * a null or any other message.
 */
package com.mirorix.uniona.util;

import android.util.Log;

import com.android.volley.VolleyError;

public class V {
	public static String errorDecode(VolleyError error){
		String errorString="";
		Log.i("Lee","VolleyError:"+error.getMessage());
		// Null is checked first, so contains() below never runs on a null message.
		if (error.getMessage() == null) {
			errorString = "网络连接错误";
		} else if (error.getMessage().contains("com.android.volley.TimeoutError")) {
			errorString = "网络链接超时";
		} else if (error.getMessage().contains(
				"com.android.volley.NoConnectionError")) {
			errorString = "无网络连接";
		} else {
			errorString = "网络连接错误";
		}
		return errorString;
	}

}
