/*
 * Stand-in for the Umeng share SDK's ShareAction, which no registry serves: a plain share service.
 * share() hands the text, title, link and image to the platform's own app (an ACTION_SEND intent
 * for that app's package) when that app is installed, and tells the listener how it went:
 * onResult once handed over, onError when the app is missing, onCancel when the screen that
 * shares is already closing.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMImage image;
    private String title;
    private String url;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (activity.isFinishing()) {
            listener.onCancel(platform);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.packageName);
        intent.setType(image == null ? "text/plain" : "image/*");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (url == null ? "" : " " + url));
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image.toUri());
        }
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            listener.onError(platform, new IllegalStateException(platform.packageName + " is not installed"));
            return;
        }
        activity.startActivity(intent);
        // This is reported as soon as the platform app opens, before anything is sent, whereas
        // Umeng calls onResult only once the platform reports that the share went through.
        listener.onResult(platform);
    }
}
