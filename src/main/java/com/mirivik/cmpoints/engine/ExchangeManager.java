/*
 * Runs product exchanges one at a time. addOrder and retryOrder wrap an order in a ProductExchange
 * that reports back to this manager, and queue it. startNext starts the head of the queue only
 * while busy is false. onSuccess and onError save the order, report analytics, post a
 * notification, clear busy and call startNext, which is how the rest of the queue drains. Orders
 * live in a list loaded lazily from LitePal, and listeners receive ADD, DELETE or SET codes after
 * each change.
 */
package com.mirivik.cmpoints.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.activity.OrderListActivity;
import com.mirivik.cmpoints.callback.ExchangeCallback;
import com.mirivik.cmpoints.entity.ProductOrder;
import com.mirivik.cmpoints.util.DebugLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 处理项目的兑换管理
 *
 * 添加订单，处理订单，移除订单，重试订单等功能
 */
public class ExchangeManager implements ExchangeCallback {
    private static ExchangeManager instance;
    private List<ProductOrder> orders;
    /**
     * Exchanges waiting to start, in order. The head is removed when it starts and becomes
     * current.
     */
    private List<ProductExchange> queue = new ArrayList<>();
    private List<ExchangeListener> listeners = new ArrayList<>();
    /**
     * 正在兑换中
     */
    private ProductExchange current;
    /**
     * 是否正在兑换，兑换中的新订单在队列中等待
     */
    private boolean busy = false;

    public void addListener(ExchangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExchangeListener listener) {
        listeners.remove(listener);
    }

    public static ExchangeManager getInstance() {
        if (instance == null) {
            synchronized (ExchangeManager.class) {
                if (instance == null) {
                    instance = new ExchangeManager();
                }
            }
        }
        return instance;
    }

    private void notifyListeners(int type, int... positions) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onOrderChanged(type, positions);
        }
    }

    public final List<ProductOrder> getOrders() {
        if (orders == null) {
            synchronized (ExchangeManager.class) {
                if (orders == null) {
                    orders = DataSupport.findAll(ProductOrder.class);
                    if (orders == null)
                        orders = new ArrayList<>();
                }
            }
        }
        return orders;
    }

    /**
     * 处理一个订单
     *
     * @param order 订单信息
     */
    public void addOrder(ProductOrder order) {
        // The order joins the list before the notification, so it is reported at size minus 1:
        // with 4 orders, the new one is at 3. When nothing is running, startNext starts it at
        // once.
        getOrders().add(order);
        ProductExchange productExchange = new ProductExchange(order, this);
        queue.add(productExchange);
        startNext();
        notifyListeners(ADD, getOrders().size() - 1);
    }

    private void startNext() {
        // Returns while an exchange runs or nothing waits, which keeps at most one exchange
        // running.
        if (busy || queue.size() <= 0) {
            //忙或者队列空
            return;
        }
        //取出一个队列请求开始处理
        ProductExchange pe = queue.get(0);
        DebugLog.log(pe.getOrder().getTitle() + "  开始兑换");
        pe.start();
        //移除队列中
        current = queue.remove(0);
        busy = true;
    }

    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int SET = 2;

    /**
     * 移除一个请求订单
     *
     * @param order 订单对象
     */
    public void removeOrder(ProductOrder order) {
        //删除数据库中
        if (order.isSaved()) {
            order.delete();
        }
        //删除本地
        getOrders().remove(order);
        // Compares by identity. If the removed order is the running one, its exchange is stopped
        // and the next queued one starts.
        if (current != null && current.getOrder() == order) {
            //兑换中 断开连接
            current.stopExchange();
            busy = false;
            startNext();
        }
        // Also drops any waiting entry for the order and clears that entry's callback.
        removeFromQueue(order);
        //刷新
        notifyListeners(DELETE);
    }

    /**
     * 移除某个下标的订单
     *
     * @param position 订单的下标
     */
    public void removeOrderAt(int position) {
        ProductOrder order = getOrders().get(position);
        removeOrder(order);
    }

    public void removeFromQueue(ProductOrder order) {
        for (int i = 0; i < queue.size(); i++) {
            ProductExchange p = queue.get(i);
            if (p.getOrder() == order) {
                queue.remove(p);
                p.setCallback(null);
                return;
            }
        }
    }

    @Override
    public void onProgress(int status, ProductOrder order) {
        // Status 0 with a waiting message marks the order as in progress, and the phase value from
        // the exchange is stored. Nothing is saved until the exchange ends.
        order.setStatus(0);
        order.setStatusMsg("兑换中，请稍等");
        order.setPhases(status);
        notifyListeners(SET);
    }

    /**
     * Saves the finished order and reports it to analytics and to the sales endpoint. Then it
     * frees the slot and starts the next queued exchange before posting the notification.
     */
    @Override
    public void onSuccess(String result, ProductOrder order) {
        //兑换成功
        if (order != null) {
            order.save();
        }
        reportEvent(order);
        //报告
        ApiClient.requestSales(order.getProductID());
        //刷新
        notifyListeners(SET);
        busy = false;
        startNext();

        showNotification(order);
    }

    /**
     * 显示通知消息
     *
     * @param order 兑换完成的订单
     */
    private void showNotification(ProductOrder order) {
        // Uses the application context kept on AppContext, so no activity is needed.
        Context context = AppContext.context;
        //获取通知管理类
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 应用名称
        String title = context.getString(context.getApplicationInfo().labelRes);

        int appImg = context.getApplicationInfo().icon;
        builder.setContentTitle(title).setSmallIcon(appImg);

        // Status 1 sets the success text and status 2 the failure text; any other status leaves
        // the content text unset.
        if (order.getStatus() == 1)
            builder.setContentText("兑换成功，点击查看详情");
        else if (order.getStatus() == 2)
            builder.setContentText("兑换失败，点击查看详情");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
        // Because the notification id is always 1, each new notification replaces the one before
        // it.
        Intent intent = new Intent(context, OrderListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        nManager.notify(1, builder.build());
    }

    /**
     * Follows the same steps as onSuccess, except that the sales endpoint is not called.
     */
    @Override
    public void onError(String msg, ProductOrder order) {
        if (order != null) {
            order.save();
        }
        reportEvent(order);
        notifyListeners(SET);
        busy = false;
        startNext();

        showNotification(order);
    }

    /**
     * 上报事件
     *
     * @param order 兑换完成的订单
     */
    private void reportEvent(ProductOrder order) {
        // Sends two events: one with the order's ID, title, status and message, and a value event
        // that carries the order's points as its number.
        if (order != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("产品ID", order.getProductID());
            map.put("产品名称", order.getTitle());
            map.put("兑换结果", order.getStatus() + "");
            map.put("结果描述", order.getStatusMsg());
            MobclickAgent.onEvent(AppContext.context, "_exchange_result", map);
            MobclickAgent.onEventValue(AppContext.context, "_points", map, order.getPoints());
        }
    }

    /**
     * Lets callers trigger a SET notification without changing any data.
     */
    public void refresh() {
        notifyListeners(SET);
    }

    /**
     * 返回对应的订单一个条目进行重试
     *
     * @param position 订单的下标
     */
    public void retryOrder(int position) {
        // Reuses the existing order object, so its list position stays the same. It is reset to
        // status 3 with a waiting message and the current time, then queued like a new order.
        ProductOrder order = getOrders().get(position);
        //标记为等待中
        markWaiting(order);
        ProductExchange productExchange = new ProductExchange(order, this);
        queue.add(productExchange);
        startNext();
        notifyListeners(SET, position);
    }

    /**
     * 标记为等待中
     *
     * @param order 要重试的订单
     */
    private void markWaiting(ProductOrder order) {
        order.setStatus(3);
        order.setStatusMsg("等待中");
        order.setTime(System.currentTimeMillis());
    }

    public interface ExchangeListener {
        /**
         * 订单改变的回调
         *
         * @param type      改变的类型
         * @param positions 改变的位置
         */
        public void onOrderChanged(int type, int... positions);
    }
}
