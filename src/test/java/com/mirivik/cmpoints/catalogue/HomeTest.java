/*
 * Exercises SMSHomeActivity with StandInServer. It covers the banner pager and the three product
 * rows filled from the server, clicks that open details and full lists, and the failure toast when
 * the server is down. It also covers the slide menu with its entries, the cart count and back-key
 * handling, and the feedback mail. Results are read from intents that Robolectric captures instead
 * of launching, and animations and responses are advanced by running the main looper.
 */
package com.mirivik.cmpoints.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.AboutActivity;
import com.mirivik.cmpoints.activity.AddressActivity;
import com.mirivik.cmpoints.activity.CartActivity;
import com.mirivik.cmpoints.activity.CollectActivity;
import com.mirivik.cmpoints.activity.HelpActivity;
import com.mirivik.cmpoints.activity.OrderListActivity;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.entity.ProductCart;
import com.mirivik.cmpoints.widgets.SlideLayout;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.activity.ProductListActivity;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.adapter.SMSHomeProductListAdapter.SMSHomeProductListViewHolder;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends CatalogueTest {

    /**
     * Each row is an included layout whose RecyclerView shares one id with the others, so the
     * search starts from the row's own view to pick the right list.
     */
    private static RecyclerView row(SMSHomeActivity home, int id) {
        return (RecyclerView) home.findViewById(id).findViewById(R.id.productlist_view_rv);
    }

    @Test
    public void homeShowsBannersAndTheThreeRowsAndOpensListsAndDetails() throws Exception {
        final SMSHomeActivity home = Robolectric.buildActivity(SMSHomeActivity.class).setup().get();
        final RecyclerView recommend = row(home, R.id.smshome_productlist_recommend);
        // Rows fill only after their requests answer, so the recommend row's item count signals
        // that loading is done.
        until(() -> recommend.getAdapter().getItemCount() > 0);
        ViewPager banners = (ViewPager) home.findViewById(R.id.smshome_viewpager);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(10, recommend.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            // Only items that have been laid out have child views, so each of the ten positions is
            // bound into a fresh holder. Every price must be at most the 1000 points saved in the
            // CatalogueTest setup.
            SMSHomeProductListViewHolder holder = (SMSHomeProductListViewHolder) recommend.getAdapter().createViewHolder(recommend, 0);
            recommend.getAdapter().bindViewHolder(holder, i);
            assertTrue(Integer.parseInt(holder.pointsView.getText().toString()) <= 1000);
        }
        assertEquals(20, row(home, R.id.smshome_productlist_bangdan).getAdapter().getItemCount());
        assertEquals(8, row(home, R.id.smshome_productlist_jingpin).getAdapter().getItemCount());
        assertEquals("为我推荐", ((TextView) home.findViewById(R.id.smshome_productlist_recommend)
                .findViewById(R.id.productlist_view_tv_title)).getText().toString());

        banners.getChildAt(0).performClick();
        ProductListItemEntity banner = shadowOf(home).getNextStartedActivity().getParcelableExtra("KEY_PRODUCT_DETAIL");
        assertEquals("1013", banner.productID);
        assertEquals(1, banner.type);

        recommend.getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());

        int[] rows = {R.id.smshome_productlist_recommend, R.id.smshome_productlist_bangdan, R.id.smshome_productlist_jingpin};
        String[] titles = {"为我推荐", "热门榜单", "精品推荐"};
        // Each row's more link starts ProductListActivity with the row index as PRODUCT_LIST_TYPE:
        // 0 for recommend, 1 for bangdan, 2 for jingpin. The captured intent is then built into a
        // real screen to check its title and that it loads.
        for (int type = 0; type < 3; type++) {
            home.findViewById(rows[type]).findViewById(R.id.productlist_view_tv_more).performClick();
            Intent list = shadowOf(home).getNextStartedActivity();
            assertEquals(type, list.getIntExtra("PRODUCT_LIST_TYPE", -1));
            ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
            assertEquals(titles[type], ((TextView) screen.findViewById(R.id.actionbar_tv_title)).getText().toString());
            final RecyclerView products = (RecyclerView) screen.findViewById(R.id.product_list_recyclerview);
            until(() -> products.getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void aFailedRequestShowsTheNetworkToast() throws Exception {
        // With the server stopped, home's first request fails and the toast is posted
        // asynchronously, so the test polls for it.
        com.mirivik.cmpoints.server.StandInServer.stop();
        Robolectric.buildActivity(SMSHomeActivity.class).setup();
        until(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sideMenuOpensItsScreensShowsCountsAndCloses() throws Exception {
        SMSHomeActivity home = Robolectric.buildActivity(SMSHomeActivity.class).setup().get();
        SlideLayout slide = (SlideLayout) home.findViewById(R.id.smshome_sl_menu);
        TextView cartCount = (TextView) home.findViewById(R.id.menu_tv_cartcount);
        // The count follows CartManager: adding one cart entry turns it from 0 to 1 at once, with
        // no looper run in between.
        assertEquals("0", cartCount.getText().toString());
        ProductCart cart = new ProductCart();
        cart.setProductID("1013");
        CartManager.getInstance().addCart(cart);
        assertEquals("1", cartCount.getText().toString());

        home.findViewById(R.id.smshome_iv_slidemenu).performClick();
        // Advances the main looper clock 300 ms so the menu's opening animation can finish before
        // its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(slide.isState(0, 1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.smshome_menu).getVisibility());
        int[] entries = {R.id.menu_rl_cart, R.id.menu_rl_collect, R.id.menu_rl_orderlist, R.id.menu_rl_address,
                R.id.menu_rl_about, R.id.menu_btn_help};
        Class<?>[] screens = {CartActivity.class, CollectActivity.class, OrderListActivity.class, AddressActivity.class,
                AboutActivity.class, HelpActivity.class};
        // entries and screens are matched by index, and each click's intent is popped before the
        // next click.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.menu_rl_share).performClick();
        // Menu share starts a chooser rather than a direct send.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        home.findViewById(R.id.menu_iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(slide.isState(0, 1));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.smshome_menu).getVisibility());

        // Reopens the menu in code so the back-key path can be checked from the open state.
        slide.openLeftMenu(false);
        // Back with the menu open returns true and only closes the menu, so no activity is
        // started.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(slide.isState(0, 1));
        assertNull(shadowOf(home).getNextStartedActivity());
        // A second back, with the menu now closed, starts the home-category intent rather than
        // finishing home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void feedbackIconOpensTheFeedbackMail() {
        SMSHomeActivity home = Robolectric.buildActivity(SMSHomeActivity.class).setup().get();
        home.findViewById(R.id.smshome_iv_fk).performClick();
        // Feedback also goes through a chooser; the wrapped intent is ACTION_SENDTO whose data is
        // exactly mailto: with no recipient in it.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }
}
