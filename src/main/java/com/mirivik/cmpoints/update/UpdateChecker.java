/*
 * Entry point for update checks. checkUpdate starts an UpdateCheckTask with its progress dialog
 * on, and cancelUpdateTask cancels the request tagged with that class.
 */
package com.mirivik.cmpoints.update;

import android.content.Context;
import android.util.Log;

import com.mirivik.cmpoints.net.http.HttpConfig;

public class UpdateChecker {
    public static void checkUpdate(Context context) {
        if (context != null) {
            UpdateCheckTask updateCheckTask = new UpdateCheckTask(context, 1, true);
            updateCheckTask.execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }

    public static void cancelUpdateTask(){
        HttpConfig.getInstance().cancelTag(UpdateCheckTask.class);
    }
}
