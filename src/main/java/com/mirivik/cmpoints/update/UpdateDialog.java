/*
 * Shows the new-version dialog and, when the user confirms, starts DownloadService with the
 * download URL in the "url" extra that the service reads.
 */
package com.mirivik.cmpoints.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

class UpdateDialog {
    static void showUpdateDialog(final Context context, String message, final String url) {
        // A dialog needs a live Activity window, so for any other Context, or for a finishing
        // Activity, nothing is shown and no error is raised.
        if (isActivityAlive(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("发现新版本");
            // The message is parsed as HTML, so server text can carry simple markup such as line
            // breaks.
            builder.setMessage(Html.fromHtml(message))
                    .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(context, url);

                        }
                    })
                    .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dialog = builder.create();
            // Touching outside the dialog does not close it, so only the two buttons or the back
            // key dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void startDownload(Context context, String url) {
        Intent intent = new Intent(context.getApplicationContext(),DownloadService.class);
        intent.putExtra("url",url);
        context.startService(intent);

    }
}
