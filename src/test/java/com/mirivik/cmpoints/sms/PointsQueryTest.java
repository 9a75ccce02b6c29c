package com.mirivik.cmpoints.sms;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.Reset;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.constant.PointsKeys;
import com.mirivik.cmpoints.contract.PointsQueryView;
import com.mirivik.cmpoints.dialog.FirstQueryDialog;
import com.mirivik.cmpoints.engine.PointsQuery;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.phone.StandInOperator;
import com.mirivik.cmpoints.server.StandInServer;
import com.mirivik.cmpoints.service.CMService;
import com.mirivik.cmpoints.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the points query by SMS from home, against the stand-in operator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInOperator.Phone.class)
public class PointsQueryTest {
    /**
     * Only the first test sets this, and text reads its views from it, so text works only after
     * the activity has been built.
     */
    private SMSHomeActivity home;

    @Before
    public void setUp() throws Exception {
        Reset.singletons();
        StandInServer.start();
        // This clears busy, silent and any exchange under way and gives an empty inbox, so the
        // 1234 asserted below comes from this balance and no state carries over from an earlier
        // test.
        StandInOperator.reset(1234);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due in that time, such as
     * the operator's answer posted ANSWER_DELAY after a text is sent.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstUseAsksThenShowsAndSavesTheOperatorsBalance() {
        home = Robolectric.buildActivity(SMSHomeActivity.class).setup().get();
        // home starts the service that watches the inbox
        Robolectric.buildService(CMService.class, shadowOf(home).getNextStartedService()).create();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstQueryDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.firstquery_tv_query).performClick();
        // Twice ANSWER_DELAY is 2000 ms, which covers the answer due at 1000 ms and leaves room
        // for the work that follows it on the main looper.
        idleFor(2 * StandInOperator.ANSWER_DELAY);
        assertEquals("1234", text(R.id.smshome_tv_points_count));
        assertEquals("刚刚", text(R.id.smshome_tv_query_time));
        assertEquals("查询成功", text(R.id.smsquery_tv_result));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.smshome_iv_loading).getVisibility());
        assertEquals("1234", User.getInstance().getPointsEntity().getPointsCount());
        assertEquals("中国移动", User.getInstance().getPointsEntity().getProvider());
        assertTrue(PrefsUtil.getBoolean(AppContext.context, PointsKeys.firstQueryKey));
    }

    @Test
    public void noAnswerInTimeOrAnUnreadableOneFailsAndAReleasedQueryHearsNothing() {
        Robolectric.buildService(CMService.class).create();
        final List<String> seen = new ArrayList<>();
        // The recording view turns each callback into an entry in seen, so each asserted list
        // checks both which callbacks came and their order.
        PointsQuery query = new PointsQuery(new PointsQueryView() {
            public void showProgressBar() { seen.add("progress"); }
            public void hideProgressBar() { seen.add("hide"); }
            public void showSuccessResult(PointsEntity e) { seen.add(e.getProvider() + " " + e.getPointsCount()); }
            public void showFailureResult(String msg) { seen.add(msg); }
        });
        StandInOperator.setSilent(true);
        query.query();
        // A silent operator never answers. At 59 s only the progress call has come, and the next
        // 1000 ms, crossing 60 s, brings hide and the timeout message, so the query gives up after
        // 59 s and by 60 s.
        idleFor(59 * 1000);
        assertEquals(Arrays.asList("progress"), seen);
        idleFor(1000);
        assertEquals(Arrays.asList("progress", "hide", "中国移动没有及时回复，请稍后再查询"), seen);

        seen.clear();
        StandInOperator.setSilent(false);
        // A busy operator sends back its busy text instead of a balance, so the query fails and
        // quotes that reply in the failure message.
        StandInOperator.setBusy(true);
        query.query();
        idleFor(StandInOperator.ANSWER_DELAY);
        assertEquals(Arrays.asList("progress", "hide", "无法识别中国移动的回复：系统繁忙，请稍后再试。"), seen);

        seen.clear();
        StandInOperator.setBusy(false);
        query.query();
        idleFor(StandInOperator.ANSWER_DELAY);
        assertEquals(Arrays.asList("progress", "hide", "中国移动 1234"), seen);

        seen.clear();
        query.query();
        // The query is released right after it is sent. The full 60 s passes both the answer at 1
        // s and the timeout, yet only the progress call is recorded, so after release the view
        // gets no further callbacks.
        query.release();
        idleFor(60 * 1000);
        assertEquals(Arrays.asList("progress"), seen);
    }
}
