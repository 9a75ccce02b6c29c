/*
 * Stand-in for the Instabug feedback SDK, which no registry serves. invoke() lets the user write
 * feedback about this app: it offers the phone's mail apps a new message whose subject names the
 * app.
 */
package com.instabug.library;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

public class Instabug {
    public static void invoke() {
        Application app = ActivityThread.currentApplication();
        // Real Instabug shows its own report screen here, not a mail chooser.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "意见反馈：" + app.getApplicationInfo().loadLabel(app.getPackageManager()));
        Intent chooser = Intent.createChooser(mail, "意见反馈");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(chooser);
    }
}
