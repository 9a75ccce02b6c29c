/*
 * Tests ProductListActivity's paging against StandInServer. The list grows a page at a time as its
 * footer row is shown, ends with an all-loaded footer, refreshes on a pulled drag, and swaps to
 * empty or error views with a retry. The helpers read the footer state by scrolling and running
 * the looper, and pull synthesises touch events.
 */
package com.mirivik.cmpoints.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.ProductListActivity;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends CatalogueTest {

    /**
     * Builds the list screen for one PRODUCT_LIST_TYPE; loading begins during setup.
     */
    private static ProductListActivity open(int type) {
        Intent intent = new Intent(AppContext.context, ProductListActivity.class).putExtra("PRODUCT_LIST_TYPE", type);
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    /** Shows the list's last row, the footer: once bound it asks for the next page. */
    private static View footer(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The holder is null until the scroll has been laid out, so callers treat null as not
        // ready yet.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : footer.itemView;
    }

    /**
     * Each call scrolls to the footer and so may trigger one more page; it returns true only once
     * the footer is invisible and shows the all-loaded text.
     */
    private static boolean allLoaded(RecyclerView list) {
        View footer = footer(list);
        return footer != null && footer.getVisibility() == View.INVISIBLE
                && "已加载全部".equals(((TextView) footer.findViewById(R.id.loading_text)).getText().toString());
    }

    /**
     * Makes a downward drag from y 10: ten moves in equal steps, then up at 10 + distance; for 600
     * the moves run 70, 130 … 610.
     */
    private static void pull(View layout, float distance) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void listPagesUntilTheShortLastPageAndPullRefreshes() throws Exception {
        ProductListActivity screen = open(1);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.product_list_recyclerview);
        until(() -> list.getAdapter().getItemCount() > 0);
        // The footer is a row too: 20 products plus the footer make 21.
        assertEquals(21, list.getAdapter().getItemCount());

        // Polling allLoaded keeps scrolling to the footer and fetching pages until a short page of
        // 5 leaves 25 products plus the footer.
        until(() -> allLoaded(list));
        assertEquals(26, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View refresh = screen.findViewById(R.id.refresh_view);
        pull(refresh, 600);
        // A refresh reloads only the first page, dropping the count back to 21.
        until(() -> list.getAdapter().getItemCount() == 21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the reload the header scrolls back, leaving the layout at scroll 0.
        assertEquals(0, refresh.getScrollY());
    }

    @Test
    public void aFullPageThenAnEmptyOneEndsTheListEmptyAndErrorViewsRetry() throws Exception {
        // With 2800 points, type 0 returns one full page of 20 and then an empty one, which ends
        // paging at 21 rows.
        User.getInstance().savePointsEntity(new PointsEntity("2800", "中国移动", System.currentTimeMillis()));
        final RecyclerView list = (RecyclerView) open(0).findViewById(R.id.product_list_recyclerview);
        until(() -> allLoaded(list));
        assertEquals(21, list.getAdapter().getItemCount());

        // At 100 points type 0 has nothing, so the empty view replaces the content.
        User.getInstance().savePointsEntity(new PointsEntity("100", "中国移动", System.currentTimeMillis()));
        final ProductListActivity empty = open(0);
        until(() -> empty.findViewById(R.id.productlist_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.productlist_rl_content).getVisibility());

        // With the server down the list shows its error view. After the restart, the retry button
        // reloads, and type 2 gives 8 products plus the footer.
        StandInServer.stop();
        final ProductListActivity failed = open(2);
        until(() -> failed.findViewById(R.id.productlist_404).getVisibility() == View.VISIBLE);
        StandInServer.start();
        failed.findViewById(R.id.default_404_btn).performClick();
        until(() -> failed.findViewById(R.id.productlist_rl_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.productlist_404).getVisibility());
        assertEquals(9, ((RecyclerView) failed.findViewById(R.id.product_list_recyclerview)).getAdapter().getItemCount());
    }
}
