/*
 * Reads this app's versionCode from the package manager for its own package name, and returns 0
 * when that lookup throws NameNotFoundException.
 */
package com.mirorix.uniona.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 当前版本号（清单里的 versionCode）
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
