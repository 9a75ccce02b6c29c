/*
 * Tests the details, cart and favourites screens and the CartManager and CollectManager rules
 * behind them. Managers are reset before each test and rebuilt mid-test, so checks made after
 * Reset.singletons() read what reached SQLite. Only the details test starts StandInServer for
 * product data, and tearDown stops it. Cart and favourite rows are seeded through the managers
 * with builders whose codes and picture paths derive from the product id. The screens are then
 * driven by clicks, and their totals, rows and started intents are inspected.
 */
package com.mirivik.cmpoints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivik.cmpoints.activity.CartActivity;
import com.mirivik.cmpoints.activity.CollectActivity;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.activity.OrderConfirmActivity;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.engine.CollectManager;
import com.mirivik.cmpoints.entity.ProductCart;
import com.mirivik.cmpoints.entity.ProductCollect;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;
import com.mirivik.cmpoints.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 (add to cart and favourite from details), 8 (cart) and 9 (favourites), and the rules of
 * CartManager and CollectManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    @Before
    public void setUp() throws Exception {
        Reset.singletons();
    }

    @After
    public void tearDown() {
        // Runs after every test, so a server started by the details test is shut down even when
        // that test fails.
        StandInServer.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so screen-level views outside the list rows are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void detailsAddsTheChosenPropertyToTheCartAndTogglesTheFavourite() throws Exception {
        StandInServer.start();
        // An unknown product id should make the load fail with a network-error toast. until()
        // waits because the toast only appears once the request completes.
        ProductListItemEntity unknown = new ProductListItemEntity();
        unknown.productID = "9999";
        DetailsActivity failed = Robolectric.buildActivity(DetailsActivity.class, new Intent(AppContext.context,
                DetailsActivity.class).putExtra("KEY_PRODUCT_DETAIL", unknown)).setup().get();
        until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.detail_iv_collection).performClick(); // nothing loaded, nothing to collect
        assertEquals(0, CollectManager.getInstance().getCollects().size());

        // Product 1013 of type 1 loads normally, and its title becomes non-empty once the details
        // arrive.
        ProductListItemEntity item = new ProductListItemEntity();
        item.productID = "1013";
        item.type = 1;
        Intent intent = new Intent(AppContext.context, DetailsActivity.class).putExtra("KEY_PRODUCT_DETAIL", item);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        until(() -> !text(details, R.id.detail_tv_product_title).isEmpty());

        // The cart button opens a property picker, and the second specification is chosen before
        // confirming.
        details.findViewById(R.id.detail_btn_cart).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RadioGroup specifications = (RadioGroup) picker.findViewById(R.id.detail_dlg_rg_specification);
        ((RadioButton) specifications.getChildAt(1)).setChecked(true); // 升级版, only in black
        picker.findViewById(R.id.detail_dlg_tv_confirm).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

        // The first favourite click on a loaded product adds it.
        details.findViewById(R.id.detail_iv_collection).performClick();
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());

        // The header cart icon opens the cart. Its first row should show the title, the chosen
        // specification and style, and the points.
        details.findViewById(R.id.detail_iv_cart).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, next).setup().get();
        View row = ((RecyclerView) cart.findViewById(R.id.cart_rv_list)).getChildAt(0);
        assertEquals("蓝牙耳机 升级版 黑色 6000", text(row, R.id.cart_tv_title) + " " + text(row, R.id.cart_tv_property)
                + " " + text(row, R.id.cart_tv_points));

        Reset.singletons(); // fresh managers read back from SQLite
        // The stored exchange code is the one expected for the chosen property, showing the
        // picker's choice reached the database.
        assertEquals("1013C", CartManager.getInstance().getCarts().get(0).getExchangeCode());
        assertEquals(1, CollectManager.getInstance().getCollects().size());

        // A second favourite click removes the entry, and a rebuilt manager finds none stored.
        details.findViewById(R.id.detail_iv_collection).performClick();
        assertEquals("取消了收藏", ShadowToast.getTextOfLatestToast());
        Reset.singletons();
        assertEquals(0, CollectManager.getInstance().getCollects().size());
    }

    /**
     * The exchange code is the id plus "A" and the picture path is built from the id, so later
     * checks can predict both.
     */
    private static ProductCart cart(String productID, int points, boolean selected) {
        ProductCart cart = new ProductCart();
        cart.setProductID(productID);
        cart.setTitle("礼品" + productID);
        cart.setType(1);
        cart.setPic("/CMPoints/Public/img/" + productID + "_1.png");
        cart.setSpecification("标准版");
        cart.setStyle("黑色");
        cart.setPoints(points);
        cart.setExchangeCode(productID + "A");
        cart.setSelect(selected);
        return cart;
    }

    private static RecyclerView list(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) screen.findViewById(id);
    }

    @Test
    public void cartTotalsSelectsAllDeletesAndExchangesTheSelected() throws Exception {
        // Only 1014 starts selected, so the total begins at 3600.
        CartManager.getInstance().addCart(cart("1013", 6000, false));
        CartManager.getInstance().addCart(cart("1014", 3600, true));
        CartManager.getInstance().addCart(cart("1016", 900, false));
        CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();
        CheckBox all = (CheckBox) screen.findViewById(R.id.cart_cb_all);
        assertEquals("合计：3600积分", text(screen, R.id.cart_tv_total));
        assertFalse(all.isChecked());

        // Select-all selects all three rows: 6000 + 3600 + 900 = 10500.
        all.performClick();
        assertEquals("合计：10500积分", text(screen, R.id.cart_tv_total));
        // Unchecking the second row, 1014, drops 3600 to give 6900 and clears select-all.
        list(screen, R.id.cart_rv_list).getChildAt(1).findViewById(R.id.cart_rb_check).performClick();
        assertEquals("合计：6900积分", text(screen, R.id.cart_tv_total));
        assertFalse(all.isChecked());

        // Exchange passes the two selected rows, 1013 and 1016 in list order, with
        // COMFIRM_APPROACH set to 1. Index 1 is 1016, whose fields are copied into the SKU's
        // property bean.
        screen.findViewById(R.id.cart_btn_exchange).performClick();
        Intent exchange = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, exchange.getIntExtra("COMFIRM_APPROACH", 0));
        ArrayList<ProductSkuEntity> skus = exchange.getParcelableArrayListExtra("product_order_confirm");
        assertEquals("1016 900 1016A 标准版 黑色 /CMPoints/Public/img/1016_1.png", skus.get(1).productID + " "
                + skus.get(1).propertyBean.points + " " + skus.get(1).propertyBean.exchangeCode + " "
                + skus.get(1).propertyBean.specification + " " + skus.get(1).propertyBean.style + " " + skus.get(1).pics.get(0));
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, exchange).setup().get();
        // The confirm screen sums the same two rows: 6000 + 900 = 6900.
        assertEquals(6900, confirm.calculateTotalPoints());

        // Delete removes only the selected rows, leaving 1014, which is unselected, so the total
        // falls to 0.
        screen.findViewById(R.id.cart_btn_delete).performClick();
        assertEquals(1, list(screen, R.id.cart_rv_list).getChildCount());
        assertEquals("礼品1014", text(list(screen, R.id.cart_rv_list).getChildAt(0), R.id.cart_tv_title));
        assertEquals("合计：0积分", text(screen, R.id.cart_tv_total));

        Reset.singletons(); // a fresh manager reads the cart back from SQLite
        screen = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(1, list(screen, R.id.cart_rv_list).getChildCount());
        // Selecting all and deleting the last row empties the cart. The empty view replaces the
        // content, and its button leads to the home screen.
        screen.findViewById(R.id.cart_cb_all).performClick();
        screen.findViewById(R.id.cart_btn_delete).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cart_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cart_ll_content).getVisibility());
        screen.findViewById(R.id.cart_btn_goto).performClick();
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every favourite is worth 900, with a picture path built from its id.
     */
    private static ProductCollect collect(String productID) {
        ProductCollect collect = new ProductCollect();
        collect.setProductID(productID);
        collect.setTitle("礼品" + productID);
        collect.setType(1);
        collect.setPic("/CMPoints/Public/img/" + productID + "_1.png");
        collect.setPoints(900);
        return collect;
    }

    @Test
    public void favouritesOpenDetailsAndDeleteTheSelectedInEditMode() throws Exception {
        for (String id : new String[]{"1013", "1014", "1016"}) {
            CollectManager.getInstance().addCollect(collect(id));
        }
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        TextView edit = (TextView) screen.findViewById(R.id.action_bar_edit);
        View bottom = screen.findViewById(R.id.collect_ll_bottom);
        RecyclerView rows = list(screen, R.id.collect_rv_list);
        // Outside edit mode, row checkboxes and the bottom bar are hidden, and a row click opens
        // details for that row's product.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.collect_cb_select).getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        rows.getChildAt(1).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("1014", ((ProductListItemEntity) details.getParcelableExtra("KEY_PRODUCT_DETAIL")).productID);

        // The edit button toggles edit mode, relabelling itself and showing the bottom bar.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        rows = list(screen, R.id.collect_rv_list);
        rows.getChildAt(1).performClick(); // in edit mode a row opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Checking rows 0 and 2 and deleting leaves only 1014.
        rows.getChildAt(0).findViewById(R.id.collect_cb_select).performClick();
        rows.getChildAt(2).findViewById(R.id.collect_cb_select).performClick();
        screen.findViewById(R.id.collect_btn_delete).performClick();
        rows = list(screen, R.id.collect_rv_list);
        assertEquals(1, rows.getChildCount());
        assertEquals("礼品1014", text(rows.getChildAt(0), R.id.collect_tv_title));

        // Select-all then delete empties the list. Leaving edit mode restores the label and hides
        // the bar, and a rebuilt manager finds no stored favourites.
        screen.findViewById(R.id.collect_cb_all).performClick();
        screen.findViewById(R.id.collect_btn_delete).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.collect_empty).getVisibility());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, bottom.getVisibility());
        Reset.singletons();
        assertEquals(0, CollectManager.getInstance().getCollects().size());
    }

    @Test
    public void managersCountTheSelectionAndDeleteSelectedRowsInMemoryAndInTheDatabase() throws Exception {
        CartManager carts = CartManager.getInstance();
        assertFalse(carts.isAllSelected());
        final List<int[]> reported = new ArrayList<>();
        // The listener records the positions passed with each change. The three adds give the
        // first three reports, so the delete's report is the fourth.
        carts.addListener(new CartManager.CartListener() {
            @Override
            public void notifyDataSetChanged(int optype, int... positions) {
                reported.add(positions);
            }
        });
        carts.addCart(cart("1013", 6000, true));
        carts.addCart(cart("1014", 3600, false));
        carts.addCart(cart("1016", 900, true));
        // Two of three rows are selected, so the selected points are 6000 + 900 = 6900 and not all
        // are selected.
        assertEquals(2, carts.getSelectedCount());
        assertEquals(6900, carts.getSelectedPoints());
        assertFalse(carts.isAllSelected());
        assertTrue(cart("1020", 700, true).save()); // stored, but not in the loaded list
        // The rebuild below finds only 1014. So this delete also removed the stored, selected row
        // 1020 that the manager never loaded.
        carts.deleteSelected();
        // Removed positions are reported highest first: 2, then 0.
        assertArrayEquals(new int[]{2, 0}, reported.get(3));
        assertEquals(1, carts.getCarts().size());

        CollectManager collects = CollectManager.getInstance();
        for (String id : new String[]{"1013", "1014", "1016"}) {
            collects.addCollect(collect(id));
        }
        // Selecting indexes 0 and 2 and deleting leaves 1014. Removing 1013 afterwards returns
        // false because it is already gone.
        collects.setSelected(0, true);
        collects.setSelected(2, true);
        assertEquals(2, collects.getSelectedCollects().size());
        collects.deleteSelected();
        assertEquals(1, collects.getCollects().size());
        assertFalse(collects.removeCollect("1013"));

        // Rebuilt managers read back the single remaining cart row and favourite, so both deletes
        // reached the database.
        Reset.singletons();
        assertEquals("1014", CartManager.getInstance().getCarts().get(0).getProductID());
        assertEquals(1, CartManager.getInstance().getCarts().size());
        assertEquals("1014", CollectManager.getInstance().getCollects().get(0).getProductID());
        assertEquals(1, CollectManager.getInstance().getCollects().size());
    }
}
