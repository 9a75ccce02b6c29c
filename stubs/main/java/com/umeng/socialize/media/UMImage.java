/* Stand-in for the Umeng share SDK's image (see ShareAction): an image resource to share. */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {
    private final Context context;
    private final int resId;

    /**
     * Umeng's UMImage also takes URLs, files and bitmaps; here only resources.
     */
    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /**
     * The resource's address, as the receiving app reads it.
     */
    public Uri toUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
