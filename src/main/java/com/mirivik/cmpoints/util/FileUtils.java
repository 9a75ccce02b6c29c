/*
 * Loads a whole asset from the APK into one String, so the entire file is held in memory.
 */
package com.mirivik.cmpoints.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * The whole asset as UTF-8 text.
     */
    public static String readAssetFile(Context context, String name) throws IOException {
        // A missing asset throws here, before the try block, so there is no stream to close.
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
