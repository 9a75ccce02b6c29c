/*
 * Looks up the running app's own package in PackageManager with flags 0 and returns its
 * versionCode field.
 */
package com.mirivik.cmpoints.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {
    /**
     * The installed version code, or -1 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
