/*
 * Opens a web address in whichever app handles ACTION_VIEW for it. If no app does, startActivity
 * throws, and this method does not catch it.
 */
package com.mirivik.cmpoints.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {
    /**
     * Hands the address to the system's browser.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            // Android requires NEW_TASK when starting an activity from a non-Activity context such
            // as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
