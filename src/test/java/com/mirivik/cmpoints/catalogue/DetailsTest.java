/*
 * Drives DetailsActivity for product 1013 against StandInServer. It waits for the details request,
 * checks the shown fields and the cart and share buttons, then walks the buy picker. Picking a
 * style that the chosen specification lacks disables that style and moves the check to the first
 * style, and confirming passes the resulting SKU to OrderConfirmActivity.
 */
package com.mirivik.cmpoints.catalogue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.CartActivity;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.activity.OrderConfirmActivity;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends CatalogueTest {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void detailsShowTheProductAndBuyTakesAnExistingPairToOrderConfirm() throws Exception {
        ProductListItemEntity item = new ProductListItemEntity();
        item.productID = "1013";
        item.type = 1;
        // DetailsActivity reads only the item in KEY_PRODUCT_DETAIL; the title, points, sales and
        // pictures arrive later from the server.
        Intent intent = new Intent(AppContext.context, DetailsActivity.class).putExtra("KEY_PRODUCT_DETAIL", item);
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = (TextView) details.findViewById(R.id.detail_tv_product_title);
        // The title stays empty until the details response is applied on the main looper, so its
        // length signals that loading is done.
        until(() -> text(title).length() > 0);
        assertEquals("蓝牙耳机", text(title));
        assertEquals("5200", text((TextView) details.findViewById(R.id.detail_tv_product_points)));
        assertEquals("529", text((TextView) details.findViewById(R.id.detail_tv_product_sales)));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.detail_vp_pic)).getAdapter().getCount());

        details.findViewById(R.id.detail_iv_cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.detail_iv_share).performClick();
        // Share starts a chooser, so the actual ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        details.findViewById(R.id.detail_btn_buy).performClick();
        // The buy button's picker dialog is fetched through ShadowDialog, because the activity
        // exposes no handle to it.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RadioGroup specifications = (RadioGroup) picker.findViewById(R.id.detail_dlg_rg_specification);
        RadioGroup styles = (RadioGroup) picker.findViewById(R.id.detail_dlg_rg_style);
        assertEquals("标准版", text((RadioButton) specifications.getChildAt(0)));
        assertEquals(2, specifications.getChildCount());
        assertEquals("白色", text((RadioButton) styles.getChildAt(1)));
        assertTrue(styles.getChildAt(1).isEnabled());

        // White is picked under the first specification, where it is enabled. Switching to the
        // second specification then disables white and checks the first style instead, so the
        // chosen pair always exists and the price shows 6000 rather than 5200.
        styles.getChildAt(1).performClick();
        specifications.getChildAt(1).performClick();
        assertFalse(styles.getChildAt(1).isEnabled());
        assertTrue(((RadioButton) styles.getChildAt(0)).isChecked());
        assertEquals("6000", text((TextView) picker.findViewById(R.id.detail_dlg_tv_points)));

        picker.findViewById(R.id.detail_dlg_tv_confirm).performClick();
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The extra is a list of ProductSkuEntity; its first entry carries the product id and the
        // exchange code of the chosen pair.
        ArrayList<ProductSkuEntity> skus = confirm.getParcelableArrayListExtra("product_order_confirm");
        assertEquals("1013", skus.get(0).productID);
        assertEquals("1013C", skus.get(0).propertyBean.exchangeCode);
        // Confirming also dismisses the picker.
        assertFalse(picker.isShowing());
    }
}
