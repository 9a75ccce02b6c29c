/*
 * Sends the user to the launcher without finishing any activity, so the app's back stack stays as
 * it was.
 */
package com.mirivik.cmpoints.util;

import android.content.Context;
import android.content.Intent;

public class ExitHelper {
    /**
     * Leaves the app the way the phone's Home key does: the launcher comes to the front.
     */
    public static void exitApp(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when the context is not an Activity.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
