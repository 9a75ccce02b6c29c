/*
 * Drives the SMS exchange from details through order confirm, submission, the order list and the
 * order detail screen. StandInOperator shadows the phone and keeps a balance, and CMService is
 * created so the inbox is watched. Orders queue in ExchangeManager and run one at a time. Each
 * test advances the main looper clock to let the operator answer, time out or fail, then checks
 * balances, stored orders, notifications and screen text.
 */
package com.mirivik.cmpoints.sms;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.Reset;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.activity.NewAddressActivity;
import com.mirivik.cmpoints.activity.OrderActivity;
import com.mirivik.cmpoints.activity.OrderConfirmActivity;
import com.mirivik.cmpoints.activity.OrderDetailActivity;
import com.mirivik.cmpoints.activity.OrderListActivity;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.engine.ExchangeManager;
import com.mirivik.cmpoints.entity.Consignee;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.ProductOrder;
import com.mirivik.cmpoints.phone.StandInOperator;
import com.mirivik.cmpoints.server.StandInServer;
import com.mirivik.cmpoints.service.CMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mirivik.cmpoints.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 (order confirm), 14 (exchange), 15 (order list), 16 (order detail) and 17 (order
 * success): gifts bought from details and redeemed by SMS with the stand-in operator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInOperator.Phone.class)
public class ExchangeTest {

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the server and operator start, so orders and consignees from
        // an earlier test are gone.
        Reset.singletons();
        StandInServer.start();
        // Every balance assertion counts down from this 10000.
        StandInOperator.reset(10000);
        // home keeps the inbox watched while the app lives
        Robolectric.buildService(CMService.class).create();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Details' buy, with the property the picker offers first. */
    private static OrderConfirmActivity confirm(String productID) throws Exception {
        ProductListItemEntity item = new ProductListItemEntity();
        item.productID = productID;
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(AppContext.context,
                DetailsActivity.class).putExtra("KEY_PRODUCT_DETAIL", item)).setup().get();
        until(() -> !text(details, R.id.detail_tv_product_title).isEmpty());
        details.findViewById(R.id.detail_btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_dlg_tv_confirm).performClick();
        return next(details, OrderConfirmActivity.class);
    }

    /**
     * Pops the captured intent, checks where it points, then builds that screen from it, so each
     * step follows the app's own navigation and extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Physical gifts need a consignee chosen first, or the click only shows a toast.
     */
    private static OrderActivity submit(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.confirm_btn_ok).performClick();
        return next(confirm, OrderActivity.class);
    }

    private static OrderListActivity orderList(OrderActivity success) {
        success.findViewById(R.id.submit_btn_orderlist).performClick();
        return next(success, OrderListActivity.class);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles briefly so the list has laid out its latest changes; the position must be laid out, or
     * the holder lookup returns null.
     */
    private static View row(OrderListActivity list, int position) {
        idleFor(100);
        return ((RecyclerView) list.findViewById(R.id.order_rv_orderlist)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Saved as default, so order confirm picks it without going through the address screen.
     */
    private static Consignee consignee() {
        Consignee consignee = new Consignee();
        consignee.setName("张三");
        consignee.setNumber("13800000000");
        consignee.setCity("北京市");
        consignee.setAddress("朝阳路1号");
        consignee.setDefault(true);
        return consignee;
    }

    @Test
    public void aVirtualAndAPhysicalGiftBoughtFromDetailsAreRedeemedBySms() throws Exception {
        // Sales baseline: the server counts one more sale once the physical exchange completes.
        int sales = StandInServer.salesOf("1013");
        OrderConfirmActivity physical = confirm("1013");
        assertEquals("5200", text(physical, R.id.confirm_tv_points));
        // Submitting with no consignee only shows a toast and starts nothing.
        physical.findViewById(R.id.confirm_btn_ok).performClick();
        assertEquals("亲，请选择收货地址哦", ShadowToast.getTextOfLatestToast());
        // With no saved address, choosing one starts NewAddressActivity. The test saves a
        // consignee itself and returns RESULT_OK, after which confirm shows that consignee.
        physical.findViewById(R.id.confirm_ll_chooseaddress).performClick();
        Intent create = shadowOf(physical).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), create.getComponent().getClassName());
        ConsigneeManager.getInstance().addConsignee(consignee());
        shadowOf(physical).receiveResult(create, Activity.RESULT_OK, null);
        idleFor(100);
        assertEquals("张三", text(physical, R.id.confirm_tv_consignee));
        assertEquals("5200", text(submit(physical), R.id.submit_tv_points));

        // Product 1001 is virtual and costs 1000 points.
        OrderActivity success = submit(confirm("1001"));
        assertEquals("1000", text(success, R.id.submit_tv_points));
        // Ten seconds of looper time let both queued exchanges run to the end.
        idleFor(10 * 1000);
        // 10000 − 5200 − 1000 leaves 3800 after both orders.
        assertEquals(10000 - 5200 - 1000, StandInOperator.balance());
        until(() -> StandInServer.salesOf("1013") == sales + 1);
        // Both orders were stored through LitePal.
        assertEquals(2, DataSupport.findAll(ProductOrder.class).size());
        // Notification id 1 carries the latest exchange result.
        Notification notification = shadowOf((NotificationManager) AppContext.context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("兑换成功，点击查看详情", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        success.findViewById(R.id.submit_btn_back).performClick();
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        OrderListActivity list = orderList(success);
        // Rows follow submission order, so the physical 1013 order is row 0.
        assertEquals("蓝牙耳机", text(row(list, 0), R.id.orderlist_tv_title));
        assertEquals("兑换成功", text(row(list, 0), R.id.order_tv_status));
        assertEquals("兑换成功", text(row(list, 1), R.id.order_tv_status));
    }

    @Test
    public void queuedOrdersRunOneAfterTheOtherThroughThePhasesOfTheirType() throws Exception {
        final List<String> changes = new ArrayList<>();
        final Map<ProductOrder, String> last = new HashMap<>();
        ExchangeManager.getInstance().addListener(new ExchangeManager.ExchangeListener() {
            public void onOrderChanged(int type, int... positions) {
                // On each change the listener rebuilds every order's productID:phases/status
                // string. Because put returns the previous string, only orders whose state changed
                // are recorded.
                for (ProductOrder order : ExchangeManager.getInstance().getOrders()) {
                    String state = order.getProductID() + ":" + order.getPhases() + "/" + order.getStatus();
                    if (!state.equals(last.put(order, state))) {
                        changes.add(state);
                    }
                }
            }
        });
        ConsigneeManager.getInstance().addConsignee(consignee());
        OrderConfirmActivity physical = confirm("1013");
        OrderConfirmActivity virtual = confirm("1001");
        // The physical order, submitted first, starts at once; the virtual one waits with status 3
        // until the physical one ends.
        submit(physical);
        submit(virtual);
        // Expected trace: the physical order passes phases 0, 1 and 2 and succeeds before the
        // virtual one leaves waiting and runs phases 0 and 1.
        idleFor(10 * 1000);
        // phase/status: 0 兑换中, 1 成功, 3 等待中
        assertEquals(Arrays.asList("1013:0/0", "1001:0/3", "1013:1/0", "1013:2/0", "1013:2/1",
                "1001:0/0", "1001:1/0", "1001:1/1"), changes);
    }

    @Test
    public void failuresEndWithTheirMessagesOnTheDetailSteps() throws Exception {
        ConsigneeManager.getInstance().addConsignee(consignee());
        // 1000 points cannot cover 5200, so the first step of the physical order fails.
        StandInOperator.setBalance(1000);
        OrderListActivity list = orderList(submit(confirm("1013")));
        row(list, 0).findViewById(R.id.orderlist_btn_detail).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        // Before the operator answers, step 1 reads as sent; the same open detail screen then
        // updates in place.
        assertEquals("兑换码 已发送", text(detail, R.id.orderdetail_tv_status1_title));
        idleFor(StandInOperator.ANSWER_DELAY);
        assertEquals("积分不足,兑换失败", ExchangeManager.getInstance().getOrders().get(0).getStatusMsg());
        assertEquals("兑换码 发送失败", text(detail, R.id.orderdetail_tv_status1_title));
        assertEquals("积分不足,兑换失败", text(detail, R.id.orderdetail_tv_status1_dsc));
        assertEquals("发送 收货人信息", text(detail, R.id.orderdetail_tv_status2_title));
        // The notification with id 1 now reports failure.
        assertEquals("兑换失败，点击查看详情", shadowOf((NotificationManager) AppContext.context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        StandInOperator.setBalance(10000);
        submit(confirm("1013"));
        idleFor(StandInOperator.ANSWER_DELAY); // the code is answered, the consignee sent
        // Busy is set after the code step passed, so the consignee step fails with the busy
        // message.
        StandInOperator.setBusy(true);
        idleFor(StandInOperator.ANSWER_DELAY);
        // The detail screen is opened by list position, here 1 for the second order.
        detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_position", 1)).setup().get();
        assertEquals("系统繁忙,兑换失败", ExchangeManager.getInstance().getOrders().get(1).getStatusMsg());
        assertEquals("兑换码 发送成功", text(detail, R.id.orderdetail_tv_status1_title));
        assertEquals("收货人信息 发送失败", text(detail, R.id.orderdetail_tv_status2_title));
        assertEquals("中国移动服务器繁忙，\n详情请拨打移动客服10086", text(detail, R.id.orderdetail_tv_status2_dsc));

        StandInOperator.setBusy(false);
        submit(confirm("1001"));
        idleFor(StandInOperator.ANSWER_DELAY); // the confirmation code is sent
        // The operator is silent from here on, so the pending step never gets an answer.
        StandInOperator.setSilent(true);
        // At 59 s the order is still running with status 0; one more second reaches the 60 s
        // timeout.
        idleFor(59 * 1000);
        assertEquals(0, ExchangeManager.getInstance().getOrders().get(2).getStatus());
        idleFor(1000);
        detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_position", 2)).setup().get();
        assertEquals("兑换超时，兑换失败", ExchangeManager.getInstance().getOrders().get(2).getStatusMsg());
        // Virtual orders have no consignee step, so step 2 is hidden and the failure lands on step
        // 3.
        assertEquals(View.GONE, detail.findViewById(R.id.orderdetail_ll_status2).getVisibility());
        assertEquals("确认码 发送失败", text(detail, R.id.orderdetail_tv_status3_title));
        assertEquals("中国移动服务器响应超时\n详情请拨打移动客服10086", text(detail, R.id.orderdetail_tv_status3_dsc));
        // Nothing was deducted after the balance was set back to 10000, since none of those orders
        // succeeded.
        assertEquals(10000, StandInOperator.balance());
    }

    @Test
    public void theOrderListDeletesARunningOrderAndRetriesAFailedOne() throws Exception {
        OrderListActivity empty = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // With no orders the empty view shows, and its button leads home.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.order_empty).getVisibility());
        empty.findViewById(R.id.cart_btn_goto).performClick();
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // The silent operator keeps the first order running, so the second one stays waiting.
        StandInOperator.setSilent(true);
        // This order is confirmed first but submitted second, so 1004 is queued behind 1001: queue
        // order follows submission.
        OrderConfirmActivity second = confirm("1004");
        submit(confirm("1001"));
        OrderListActivity list = orderList(submit(second));
        assertEquals(View.GONE, list.findViewById(R.id.order_empty).getVisibility());
        assertEquals("兑换中，请稍等", text(row(list, 0), R.id.order_tv_status));
        assertEquals("等待中", text(row(list, 1), R.id.order_tv_status));
        // A waiting order's detail button starts nothing.
        row(list, 1).findViewById(R.id.orderlist_btn_detail).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // Deleting the running order and accepting the dialog removes it; the queue then starts
        // 1004, whose code 1004A goes out by SMS.
        row(list, 0).findViewById(R.id.orderlist_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("流量包500M", text(row(list, 0), R.id.orderlist_tv_title));
        assertEquals("兑换中，请稍等", text(row(list, 0), R.id.order_tv_status));
        assertEquals("1004A", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // The operator is still silent, so after 60 s the 1004 order times out.
        idleFor(60 * 1000);
        assertEquals("兑换超时，兑换失败", text(row(list, 0), R.id.order_tv_status));
        // Only the 1004 order remains stored.
        assertEquals(1, DataSupport.findAll(ProductOrder.class).size()); // the deleted one's exchange stopped

        StandInOperator.setSilent(false);
        final List<Integer> types = new ArrayList<>();
        ExchangeManager.getInstance().addListener(new ExchangeManager.ExchangeListener() {
            public void onOrderChanged(int type, int... positions) {
                types.add(type);
            }
        });
        // Retry runs the failed order again, now with the operator answering.
        row(list, 0).findViewById(R.id.orderlist_btn_again).performClick();
        assertFalse(types.contains(ExchangeManager.ADD)); // the retried order is already listed
        idleFor(10 * 1000);
        assertEquals("兑换成功", text(row(list, 0), R.id.order_tv_status));
        // Success hides the retry button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.orderlist_btn_again).getVisibility());
        // 1004 costs 900, the only deduction from 10000.
        assertEquals(10000 - 900, StandInOperator.balance());
        list.findViewById(R.id.actionbar_iv_home).performClick();
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
