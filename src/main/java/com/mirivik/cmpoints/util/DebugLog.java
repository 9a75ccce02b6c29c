/*
 * Writes debug-level logcat lines under the tag CMPoints or a given tag; String.valueOf turns a
 * null message into "null".
 */
package com.mirivik.cmpoints.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "CMPoints";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
