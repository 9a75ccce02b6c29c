/*
 * Exercises the address screens and ConsigneeManager under Robolectric. Each test starts from
 * fresh singletons and seeds consignees through the manager or the new-address form. It then
 * drives clicks on list rows and dialogs. Finally it calls Reset.singletons() again, so the
 * manager is rebuilt and the assertions show what was stored rather than what stayed in memory.
 * Helpers keep the steps short: follow() opens the form a screen just launched, pickCity() walks
 * the three-level city picker, and list() drains the main looper before a RecyclerView is read.
 */
package com.mirivik.cmpoints;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivik.cmpoints.activity.AddressActivity;
import com.mirivik.cmpoints.activity.AddressSelectActivity;
import com.mirivik.cmpoints.activity.NewAddressActivity;
import com.mirivik.cmpoints.activity.OrderConfirmActivity;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.entity.Consignee;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 (addresses), 11 (new / edit address) and 13 (address select), and ConsigneeManager's
 * default handling.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() throws Exception {
        // Managers kept from a previous test would still hold its consignees. Clearing them makes
        // each test start from what the new database holds.
        Reset.singletons();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views outside the content layout, such as the action bar
     * title, are found too.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static RecyclerView list(Activity screen, int id) {
        // Runs every pending main-looper task first, so adapter updates posted by a click have
        // been applied before the list's children are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) screen.findViewById(id);
    }

    /**
     * Builds a consignee with a fixed number and city and an address derived from the name, so
     * rows can be told apart by name alone.
     */
    private static Consignee consignee(String name, boolean isDefault) {
        Consignee consignee = new Consignee();
        consignee.setName(name);
        consignee.setNumber("13800000000");
        consignee.setCity("上海市上海市徐汇区");
        consignee.setAddress(name + "路1号");
        consignee.setDefault(isDefault);
        return consignee;
    }

    private static NewAddressActivity follow(Activity from) {
        // Takes the intent the given screen last started, checks that it targets
        // NewAddressActivity, and builds the form from that same intent so any extras the screen
        // attached reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewAddressActivity.class, next).setup().get();
    }

    /** Opens the form's city picker and taps a province, a city and a district. */
    private static void pickCity(Activity form, int... positions) {
        form.findViewById(R.id.newaddress_tv_select_address).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each tap is a position in the list shown at that moment. After the province tap the list
        // is expected to refill with cities and then districts, and the last tap should dismiss
        // the picker.
        ListView choices = (ListView) picker.findViewById(R.id.city_lv_list);
        for (int position : positions) {
            // Passing a null view and using the position as the id fires the list's item click
            // listener without needing a laid-out row.
            choices.performItemClick(null, position, position);
        }
        assertFalse(picker.isShowing());
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void newAddressChecksEachFieldInTurnAndAnEditChangesTheCity() throws Exception {
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        addresses.findViewById(R.id.address_btn_add).performClick();
        NewAddressActivity form = follow(addresses);
        View save = form.findViewById(R.id.newaddress_btn_confirm);
        save.performClick();
        // Each save with a missing field shows its own toast. The checks run in a fixed order:
        // name, number, city, then detail.
        assertEquals("亲，姓名不能为空哦", ShadowToast.getTextOfLatestToast());
        type(form, R.id.newaddress_edt_name, "张三");
        save.performClick();
        assertEquals("亲，手机号不能为空哦", ShadowToast.getTextOfLatestToast());
        // This number passes the empty check but is expected to fail the format check, which only
        // runs once every field is filled.
        type(form, R.id.newaddress_edt_number, "12812345678");
        save.performClick();
        assertEquals("亲，请先选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(form, 2, 1, 0);
        assertEquals("广东省深圳市福田区", text(form, R.id.newaddress_tv_select_address));
        save.performClick();
        assertEquals("亲，详细地址不能为空哦", ShadowToast.getTextOfLatestToast());
        type(form, R.id.newaddress_edt_address_detail, "科技园1号");
        save.performClick();
        // The format check is reached only now, after the detail was typed.
        assertEquals("亲，请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.newaddress_edt_number, "13812345678");
        save.performClick();
        // Five failed saves each showed one toast. The successful save adds none, so the count
        // stays at 5 and the form finishes.
        assertEquals(5, ShadowToast.shownToastCount());
        assertTrue(form.isFinishing());

        // Back on the address list, the new consignee is the first row, with the city and detail
        // joined into one address.
        View row = list(addresses, R.id.address_rv_list).getChildAt(0);
        assertEquals("张三 13812345678 广东省深圳市福田区科技园1号", text(row, R.id.address_tv_consignee_name) + " "
                + text(row, R.id.address_tv_consignee_number) + " " + text(row, R.id.address_tv_consignee_address));

        // The row's edit link reopens the form with an edit title. Picking positions 0, 0, 2
        // replaces the city.
        row.findViewById(R.id.address_tv_edit).performClick();
        form = follow(addresses);
        assertEquals("编辑收货地址", text(form, R.id.actionbar_tv_title));
        pickCity(form, 0, 0, 2);
        form.findViewById(R.id.newaddress_btn_confirm).performClick();
        assertTrue(form.isFinishing());

        // After a rebuild there is still only one consignee, carrying the new city. So the edit
        // replaced the stored entry rather than adding one.
        Reset.singletons();
        assertEquals(1, ConsigneeManager.getInstance().getConsignees().size());
        assertEquals("北京市北京市朝阳区", ConsigneeManager.getInstance().getConsignees().get(0).getCity());
    }

    @Test
    public void addressesKeepOneDefaultAndDeleteOnlyAfterConfirmation() throws Exception {
        ConsigneeManager.getInstance().addConsignee(consignee("甲", false));
        ConsigneeManager.getInstance().addConsignee(consignee("乙", true));
        AddressActivity screen = Robolectric.buildActivity(AddressActivity.class).setup().get();
        RecyclerView rows = list(screen, R.id.address_rv_list);
        // The second consignee was added as default, so its row reads as the default and the first
        // row offers to become default.
        assertEquals("设为默认", text(rows.getChildAt(0), R.id.address_tv_default));
        assertEquals("默认地址", text(rows.getChildAt(1), R.id.address_tv_default));

        // Checking the first row's default box moves the mark: that row becomes default and the
        // second loses it, so at most one row is default.
        rows.getChildAt(0).findViewById(R.id.address_cb_default).performClick();
        rows = list(screen, R.id.address_rv_list);
        assertEquals("默认地址", text(rows.getChildAt(0), R.id.address_tv_default));
        assertEquals("设为默认", text(rows.getChildAt(1), R.id.address_tv_default));

        // The delete link asks first. The negative button keeps both rows; only the positive
        // button removes the second row.
        rows.getChildAt(1).findViewById(R.id.address_tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list(screen, R.id.address_rv_list).getChildCount());
        rows.getChildAt(1).findViewById(R.id.address_tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, list(screen, R.id.address_rv_list).getChildCount());

        // The rebuilt manager still has the first consignee as default, so both the delete and the
        // moved default were stored.
        Reset.singletons();
        assertEquals(1, ConsigneeManager.getInstance().getConsignees().size());
        assertEquals("甲", ConsigneeManager.getInstance().getDefaultConsignee().getName());
    }

    @Test
    public void addressSelectMarksTheCurrentChoiceAndReturnsTheTappedPosition() throws Exception {
        // Three consignees are seeded with the second as default, so the selector has a marked row
        // to show.
        for (String name : new String[]{"甲", "乙", "丙"}) {
            ConsigneeManager.getInstance().addConsignee(consignee(name, "乙".equals(name)));
        }
        // A SKU with a type, one picture path and an empty property bean is enough here for the
        // confirm screen to build its order row.
        ProductSkuEntity sku = new ProductSkuEntity();
        sku.type = 1;
        sku.pics = Arrays.asList("/CMPoints/Public/img/1013_1.png");
        sku.propertyBean = new ProductDetailEntity.PropertyBean();
        ArrayList<ProductSkuEntity> skus = new ArrayList<>(Arrays.asList(sku));
        Intent order = new Intent(AppContext.context, OrderConfirmActivity.class).putExtra("product_order_confirm", skus);
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, order).setup().get();
        list(confirm, R.id.confirm_rv_order).getChildAt(0).findViewById(R.id.confirm_ll_chooseaddress).performClick();
        Intent select = shadowOf(confirm).getNextStartedActivity();
        // The address row's click should start the selector with address_request set to 1. The
        // same intent is later handed back through receiveResult.
        assertEquals(1, select.getIntExtra("address_request", -1));

        AddressSelectActivity screen = Robolectric.buildActivity(AddressSelectActivity.class, select).setup().get();
        RecyclerView rows = list(screen, R.id.address_sel_rv_list);
        // Only the default row, index 1, shows the selection mark.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.address_sel_iv_select).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.address_sel_iv_select).getVisibility());
        // Tapping the third row should finish the selector with RESULT_OK and position 2 in its
        // result intent.
        rows.getChildAt(2).findViewById(R.id.address_sel_ll).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("KEY_ADDRESS_SELECT_POSITION", -1));
        assertTrue(screen.isFinishing());

        // Feeding that result back to the confirm screen should replace the consignee on its order
        // row with the chosen one.
        shadowOf(confirm).receiveResult(select, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("丙", text(list(confirm, R.id.confirm_rv_order).getChildAt(0), R.id.confirm_tv_consignee));
    }

    @Test
    public void consigneeManagerKeepsAtMostOneDefault() throws Exception {
        ConsigneeManager consignees = ConsigneeManager.getInstance();
        // With no default, the index is -1. Adding a second default consignee clears the flag on
        // the first, so the later one wins.
        assertEquals(-1, consignees.getDefaultIndex());
        consignees.addConsignee(consignee("甲", true));
        consignees.addConsignee(consignee("乙", true));
        assertEquals(1, consignees.getDefaultIndex());
        assertFalse(consignees.getConsignees().get(0).isDefault());

        // Updating index 0 with a default consignee moves the default there and clears it at index
        // 1.
        consignees.updateConsignee(consignee("丙", true), 0);
        assertEquals(0, consignees.getDefaultIndex());
        assertFalse(consignees.getConsignees().get(1).isDefault());
        // Clearing the only default leaves none, so getDefaultConsignee returns null.
        consignees.setDefault(consignees.getConsignees().get(0), false);
        assertNull(consignees.getDefaultConsignee());

        // After a rebuild, both the update and the cleared default are read back from storage.
        Reset.singletons();
        assertEquals("丙", ConsigneeManager.getInstance().getConsignees().get(0).getName());
        assertEquals(-1, ConsigneeManager.getInstance().getDefaultIndex());
    }
}
