/*
 * Checks the splash, guide, declaration and version screens under Robolectric. The splash screen
 * requests three SMS and phone permissions, waits about 2.5 seconds, then starts either the guide
 * or the home screen. The choice depends on whether a version code is stored under
 * CACHE_VERSIONCODE. The guide's start button stores that code, which is what later sends the
 * splash straight home. Permission outcomes are observed through log messages under the tag
 * CMPoints rather than through views.
 */
package com.mirivik.cmpoints;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.activity.DeclareActivity;
import com.mirivik.cmpoints.activity.GuideActivity;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.activity.SplashActivity;
import com.mirivik.cmpoints.activity.VersiondscActivity;
import com.mirivik.cmpoints.util.AppVersionUtil;
import com.mirivik.cmpoints.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 (launch), 2 (guide) and 20 (version description).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: assertArrayEquals compares the requested permissions element by element, and
     * the denial test answers in this same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE};

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunAsksPermissionsAndOpensTheGuideAfterTheDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version label shows the app info string, which is expected to contain a "v".
        assertEquals(AppContext.getAppInfo(), text(splash, R.id.splash_tv_version));
        assertTrue(AppContext.getAppInfo().contains("v"));
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        // After 2400 ms nothing has started, and 100 ms more lets the delayed start run. So the
        // delay lies in the range (2400, 2500] ms.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aStoredVersionCodeOpensHome() {
        // Storing the current version code marks the guide as seen, so after the same 2500 ms the
        // splash opens the home screen instead.
        PrefsUtil.put(AppContext.context, "CACHE_VERSIONCODE", AppVersionUtil.getVersionCode(AppContext.context));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionAnswersReachTheSplashScreen() {
        // With all three permissions already granted, no request is made and the splash logs
        // success on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(logged("success"));

        // Clearing the log keeps the granted run's success entry from satisfying the checks on the
        // denied run.
        ShadowLog.clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A result with any denial, here the second of three, is expected to log fail and never
        // success.
        denied.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("fail"));
        assertTrue(!logged("success"));
    }

    /**
     * Scans only entries under the tag CMPoints and needs an exact message match.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CMPoints")) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void guideStartsTheAppOnItsLastPageAndShowsTheDeclaration() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.guide_btn_start);
        // The guide has three pages and hides its start button until the last one is shown.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.vp_gudie)).getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());

        ((ViewPager) guide.findViewById(R.id.vp_gudie)).setCurrentItem(2, false);
        // Jumping to index 2 without animation should show both the start button and the
        // declaration link.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_ll_declare).getVisibility());

        guide.findViewById(R.id.guide_tv_declare).performClick();
        Intent declare = shadowOf(guide).getNextStartedActivity();
        assertEquals(DeclareActivity.class.getName(), declare.getComponent().getClassName());
        // The declaration screen is built from the intent the guide started, and its body shows
        // the declare_content string.
        DeclareActivity declareScreen = Robolectric.buildActivity(DeclareActivity.class, declare).setup().get();
        assertEquals("用户声明", text(declareScreen, R.id.actionbar_tv_title));
        assertEquals(declareScreen.getString(R.string.declare_content), text(declareScreen, R.id.declare_tv_content));

        // Start stores the current version code under the key the splash reads, then opens home
        // and finishes the guide.
        start.performClick();
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppVersionUtil.getVersionCode(AppContext.context), PrefsUtil.getInt(AppContext.context, "CACHE_VERSIONCODE", -1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void versionDescriptionShowsItsTitleAndText() {
        VersiondscActivity screen = Robolectric.buildActivity(VersiondscActivity.class).setup().get();
        // Only the title and the hidden action bar edit button are checked.
        assertEquals("版本介绍", text(screen, R.id.actionbar_tv_title));
        assertEquals(View.GONE, screen.findViewById(R.id.action_bar_edit).getVisibility());
    }
}
