/*
 * Downloads one file named by the "url" extra into the CacheDirUtil directory, then hands it to
 * the package installer through an ACTION_VIEW Intent. IntentService runs onHandleIntent on a
 * worker thread and queues further intents, so two downloads never overlap. Progress, failure and
 * completion all share notification id 0, so each update replaces the last one and cancel(0)
 * removes it.
 */
package com.mirivik.cmpoints.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.mirivik.cmpoints.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The manager and builder are set up again for each intent. showProgress depends on them,
        // so it may only be called after this point.
        notificationManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        String appName= this.getString(this.getApplicationInfo().labelRes);
        int icon = this.getApplicationInfo().icon;
        //通过 NotificationCompat.Builder 设置 Notification
        notificationBuilder.setContentTitle(appName).setSmallIcon(icon);
        String urlStr= intent.getStringExtra("url");

        System.out.println("onHandleIntent");
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn;
        File file = null;

        try {
            // create url
            System.out.println("urlStr:"+urlStr);
            URL url = new URL(urlStr);
            // open a connection
            conn = (HttpURLConnection) url.openConnection();
            // set the request method
            conn.setRequestMethod("GET");
            //set if can output
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            //set the time out of read the data
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Asking for an unencoded body keeps Content-Length equal to the bytes actually read,
            // which the percentage below relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            //connection
            conn.connect();
            //the length of source file
            long bytetotal = conn.getContentLength();
            long bytesum = 0;
            int currentProgress = 0;

            is = conn.getInputStream();
            // The file name is everything after the last slash, so a URL ending in a/b/app.apk
            // saves as app.apk and replaces any earlier file with that name.
            file = new File(CacheDirUtil.getCacheDirectory(DownloadService.this), urlStr.substring(urlStr.lastIndexOf("/")+1,urlStr.length()));
            fos = new FileOutputStream(file);
            int len = -1;
            byte[] buf = new byte[10 * 1024];
            while ((len = is.read(buf)) != -1) {
                bytesum += len;

                fos.write(buf, 0, len);
                DebugLog.log("bytesum:" + bytesum + "bytetotal:" + bytetotal);
                // getContentLength returns -1 when the server sends no length, and the bytetotal >
                // 0 test then keeps progress at 0. For example, bytetotal 2,000,000 and bytesum
                // 1,010,240 give 101,024,000 / 2,000,000 = 50.
                int progress = bytetotal > 0 ? (int) ((bytesum * 100L) / bytetotal) : 0;
                // Notifying only when the percent changes limits updates to about 101 per
                // download, instead of one for every 10 KB read.
                if (progress!=currentProgress){
                    showProgress(progress);
                    currentProgress=progress;
                }
            }
            //when download is finished,run the apk file
            installApk(file);
            notificationManager.cancel(0);
        } catch (Exception e) {
            DebugLog.log("DownloadService", "download apk file error");
            // The partial file is removed so it is never offered for install. The text then shows
            // a failure, and setProgress(0, 0, false) hides the progress bar.
            if (file != null) {
                file.delete();
            }
            notificationBuilder.setContentText("下载失败").setProgress(0, 0, false);
            notificationManager.notify(0, notificationBuilder.build());
        } finally {
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void showProgress(int progress) {
        DebugLog.log("progress:" + progress);
        notificationBuilder.setContentText(String.format("正在下载:%1$d%%", progress))
                .setProgress(100,progress,false);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(0,notificationBuilder.build());

    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String[] command;
        try {
            // chmod 644 makes the file world-readable so the installer, which runs as another app,
            // can read it from this app's cache. The process is started but not waited on.
            command = new String[]{"chmod", "644", file.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
        }
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // A Service is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
