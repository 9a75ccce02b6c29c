package com.mirivik.cmpoints.catalogue;

import android.os.Looper;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.Reset;
import com.mirivik.cmpoints.constant.PointsKeys;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.server.StandInServer;
import com.mirivik.cmpoints.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue screens' tests: the stand-in server runs, and 1000 points were queried just now,
 * so home opens no first-query dialog.
 */
abstract class CatalogueTest {
    @Before
    public void startServer() throws Exception {
        Reset.singletons();
        StandInServer.start();
        PrefsUtil.putBoolean(AppContext.context, PointsKeys.firstQueryKey, true);
        User.getInstance().savePointsEntity(new PointsEntity("1000", "中国移动", System.currentTimeMillis()));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Lets the server answer and the main looper run until done holds. */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
