/*
 * Logs info messages under the fixed tag Lee.
 */
package com.mirorix.uniona.util;

import android.util.Log;

public class L {
    private static final String TAG = "Lee";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
