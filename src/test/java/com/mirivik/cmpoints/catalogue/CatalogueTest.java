/*
 * Base for the catalogue tests: each test starts from reset singletons with StandInServer serving,
 * and the server is stopped after the test.
 */
package com.mirivik.cmpoints.catalogue;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.Reset;
import com.mirivik.cmpoints.constant.PointsKeys;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.server.StandInServer;
import com.mirivik.cmpoints.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;

/**
 * The catalogue screens' tests: the stand-in server runs, and 1000 points were queried just now,
 * so home opens no first-query dialog.
 */
abstract class CatalogueTest {
    @Before
    public void startServer() throws Exception {
        // Runs before anything touches the user or the managers, so state left by an earlier test
        // is not seen.
        Reset.singletons();
        StandInServer.start();
        PrefsUtil.putBoolean(AppContext.context, PointsKeys.firstQueryKey, true);
        // A 1000-point balance timestamped now; HomeTest checks recommended item prices against
        // this figure.
        User.getInstance().savePointsEntity(new PointsEntity("1000", "中国移动", System.currentTimeMillis()));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }
}
