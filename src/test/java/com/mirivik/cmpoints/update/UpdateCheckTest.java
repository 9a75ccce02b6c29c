package com.mirivik.cmpoints.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.AboutActivity;
import com.mirivik.cmpoints.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: the update check from the about screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedIntoTheCacheAndHandedToTheInstaller() throws Exception {
        about.findViewById(R.id.about_rl_update).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait passes over any progress dialog and
        // stops at the dialog that offers the update.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增积分到期提醒"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's pending main-looper work so that the intent for DownloadService has
        // been started and can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        String url = download.getStringExtra("url");
        // The cache file is named after the URL's last path segment, so a URL ending in /app.apk
        // gives cacheDir/app.apk. Creating it first with rw------- gives the download an existing
        // owner-only file to deal with.
        Path earlier = new File(app.getCacheDir(), url.substring(url.lastIndexOf('/') + 1)).toPath();
        Files.write(earlier, new byte[0]); // an earlier download's file, for the app alone
        Files.setPosixFilePermissions(earlier, PosixFilePermissions.fromString("rw-------"));
        // Robolectric does not run an IntentService's worker, so onHandleIntent is called here on
        // the test thread.
        Robolectric.buildIntentService(DownloadService.class, download).create().get().onHandleIntent(download);

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The APK handed to the installer must lie directly in the app's cache directory.
        assertEquals(app.getCacheDir(), apk.getParentFile());
        // The earlier file must end up readable by others but not writable by them. until polls
        // for the read bit before the write bit is checked.
        until(() -> Files.getPosixFilePermissions(earlier).contains(PosixFilePermission.OTHERS_READ));
        assertFalse(Files.getPosixFilePermissions(earlier).contains(PosixFilePermission.OTHERS_WRITE));
        // The saved APK must match, byte for byte, what the server serves at the same URL.
        try (InputStream served = new URL(download.getStringExtra("url")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void sameVersionBadAnswerAndNoServerGiveTheirToasts() throws Exception {
        // Each case pairs the server's answer with the expected toast: an update answer with
        // versionCode 3, an unparseable body, and null for no server at all. The null case stops
        // the server, so it has to stay last.
        String[][] cases = {{"{\"versionCode\":3,\"updateMessage\":\"\",\"url\":\"\"}", "已经是最新版本"},
                {"<html>", "出错啦..."}, {null, "网络错误"}};
        for (String[] each : cases) {
            if (each[0] != null) {
                StandInServer.answerUpdateWith(each[0]);
            } else {
                StandInServer.stop();
            }
            // Cleared each round so the wait below sees this round's toast and not the one left
            // from the case before.
            ShadowToast.reset();
            about.findViewById(R.id.about_rl_update).performClick();
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(each[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
