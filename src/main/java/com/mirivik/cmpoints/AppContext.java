/*
 * Holds process-wide handles that are set once when the application starts: the application
 * context, the instance and a main-thread handler. It also opens the LitePal database, and
 * getAppInfo builds the name-and-version line from these handles.
 */
package com.mirivik.cmpoints;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePal;

public class AppContext extends Application {
    /**
     * These static handles stay null until onCreate runs, so callers must run after the
     * application has started.
     */
    public static Context context;
    public static AppContext instance;
    /**
     * Handler of the main thread, for delayed work and for answers that must reach the views.
     */
    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        LitePal.initialize(this);
    }

    /**
     * The app's name and version, e.g. "移动快兑 v1.2".
     */
    public static String getAppInfo() {
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getString(R.string.app_name) + " v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.app_name);
        }
    }
}
