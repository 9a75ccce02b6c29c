/*
 * Chooses a writable cache directory for downloaded update files. It uses the app's folder on
 * external storage when storage is mounted and write permission is granted, and otherwise the
 * internal cache from Context. getCacheDirectory is the entry point; the private helpers build and
 * create the external path and check the permission.
 */
package com.mirivik.cmpoints.update;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

final class CacheDirUtil {


    /**
     * Returns application cache directory. Cache directory will be created on sdcard in
     * "Android/data/[app_package_name]/cache" if card is mounted and app has appropriate permission.
     * Else - Android defines cache directory on device's file system.
     *
     * @param context Application context
     * @return Cache {@link File directory}.<br />
     * <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
     * {@link Context#getCacheDir()
     * Context.getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Both conditions must hold before
        // the external path is built at all.
        if ("mounted".equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        // This is reached both when the external branch was skipped and when getExternalCacheDir
        // returned null because mkdirs failed.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Log.w("UpdateChecker", "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w("UpdateChecker", "Unable to create external cache directory");
                return null;
            }
            // The .nomedia marker is created only when the directory is first made. A failure to
            // create it is logged and ignored, and the directory is still returned.
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("UpdateChecker", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
