/*
 * Shows the step-by-step progress of one exchange order, taken from the shared ExchangeManager
 * list at the index passed in the launching Intent. initData resolves the order and registers for
 * change callbacks, and initView binds four step rows: code, address, confirm and exchange.
 * loadData needs both of those done, because it uses the order and the views; it hides the address
 * row for virtual products, then calls refreshStatus. refreshStatus turns the order's phase and
 * status into a state per row (0 pending, 1 sent, 2 succeeded, 3 failed), and each update*Step
 * method draws one row from that state.
 */
package com.mirivik.cmpoints.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.ExchangeManager;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductOrder;

public class OrderDetailActivity extends BaseActivity implements ExchangeManager.ExchangeListener {

    public ImageView homeIcon;

    public TextView titleText;

    public TextView editButton;

    public TextView status1Mark;

    public TextView status1Title;

    public TextView status1Desc;

    public TextView status2Mark;

    public TextView status2Title;

    public TextView status2Desc;

    public LinearLayout status2Layout;

    public LinearLayout status2DivLayout;

    public TextView status3Mark;

    public TextView status3Title;

    public TextView status3Desc;

    public TextView status4Mark;

    public TextView status4Title;

    public TextView status4Desc;

    /**
     * The shared singleton, kept in a field so onDestroy can remove this activity from its
     * listeners.
     */
    private ExchangeManager orderManager;

    /**
     * Stays null when the Intent carries no position, and then loadData draws nothing.
     */
    private ProductOrder order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orderdetail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        orderManager = ExchangeManager.getInstance();
        orderManager.addListener(this);

        Intent intent = getIntent();
        // -1 is the default used when the extra is absent; start() always supplies it. The value
        // is an index into the manager's order list as it stood at launch, not an order id.
        int position = intent.getIntExtra("order_position", -1);
        if (position != -1) {
            order = orderManager.getOrders().get(position);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        homeIcon = (ImageView) findViewById(R.id.actionbar_iv_home);
        titleText = (TextView) findViewById(R.id.actionbar_tv_title);
        editButton = (TextView) findViewById(R.id.action_bar_edit);

        status1Mark = (TextView) findViewById(R.id.orderdetail_tv_status1_mark);
        status1Title = (TextView) findViewById(R.id.orderdetail_tv_status1_title);
        status1Desc = (TextView) findViewById(R.id.orderdetail_tv_status1_dsc);

        status2Mark = (TextView) findViewById(R.id.orderdetail_tv_status2_mark);
        status2Title = (TextView) findViewById(R.id.orderdetail_tv_status2_title);
        status2Desc = (TextView) findViewById(R.id.orderdetail_tv_status2_dsc);
        status2Layout = (LinearLayout) findViewById(R.id.orderdetail_ll_status2);
        status2DivLayout = (LinearLayout) findViewById(R.id.orderdetail_ll_status2_div);

        status3Mark = (TextView) findViewById(R.id.orderdetail_tv_status3_mark);
        status3Title = (TextView) findViewById(R.id.orderdetail_tv_status3_title);
        status3Desc = (TextView) findViewById(R.id.orderdetail_tv_status3_dsc);

        status4Mark = (TextView) findViewById(R.id.orderdetail_tv_status4_mark);
        status4Title = (TextView) findViewById(R.id.orderdetail_tv_status4_title);
        status4Desc = (TextView) findViewById(R.id.orderdetail_tv_status4_dsc);


        TextView tvMessage = (TextView) this.findViewById(R.id.orderdetail_tv_message);
        // The text is HTML so that the trailing phrase renders in the accent color as a hyperlink.
        tvMessage.setText(Html.fromHtml("　　最终结果以中国移动官方为准，关于订单更多详情，请点击跳转到<font color='#ff5174'><a href=\"http://jf.10086.cn/m/\">中国移动官网>></a></font>"));
        // Without LinkMovementMethod the anchor would render styled but would not respond to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setListeners() {
        // The base class runs first; this screen then hides the home and edit action-bar items and
        // sets a fixed title.
        super.setListeners();
        homeIcon.setVisibility(View.GONE);
        titleText.setText("订单状态");
        editButton.setVisibility(View.GONE);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        if (order != null) {
            // Virtual products skip the address step. Its row and divider are hidden, and rows 3
            // and 4 are relabelled "2" and "3" so the visible numbering stays continuous. This is
            // done only once here; refreshStatus does not touch visibility.
            if (order.getType() == ProductDetailEntity.VIRTUAL_PRODUCT) {
                status2Layout.setVisibility(View.GONE);
                status2DivLayout.setVisibility(View.GONE);
                status3Mark.setText("2");
                status4Mark.setText("3");
            }

            refreshStatus();
        }
    }


    /**
     * phases is the step the order has reached, and status is that step's outcome (0 waiting, 1
     * completed, 2 failed). Every earlier step is drawn as succeeded and every later step as
     * pending. A completed status is handled only in the last phase, and any other combination
     * leaves the rows as they were. For example, a physical order with phases=1 and status=2 draws
     * code as succeeded (2), address as failed (3), and confirm and exchange as pending (0).
     */
    private void refreshStatus() {
        int phases = order.getPhases();
        int status = order.getStatus();

        // Virtual orders have two phases, code then confirm, and never call updateAddressStep,
        // because that row is hidden.
        if (order.getType() == ProductDetailEntity.VIRTUAL_PRODUCT) {
            //	0为不需要寄送地址
            if (phases == 0) {
                //	等待发送兑换码
                if (status == 0) {
                    //  兑换码已发送
                    updateCodeStep(1);
                    updateConfirmStep(0);
                    updateExchangeStep(0);
                } else if (status == 2) {
                    //  发兑换码失败
                    updateCodeStep(3);
                    updateConfirmStep(0);
                    updateExchangeStep(0);
                }
            } else if (phases == 1) {
                //	等待发送确认码
                if (status == 0) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  确认码已发送
                    updateConfirmStep(1);
                    updateExchangeStep(0);
                } else if (status == 2) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发确认码失败
                    updateConfirmStep(3);
                    updateExchangeStep(0);
                } else if (status == 1) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发确认码成功
                    updateConfirmStep(2);
                    //  兑换成功
                    updateExchangeStep(2);
                }
            }
        } else {
            // Physical orders have three phases: code, address, then confirm.
            if (phases == 0) {
                //	等待发送兑换码
                if (status == 0) {
                    //  兑换码已发送
                    updateCodeStep(1);
                    //  未发送地址
                    updateAddressStep(0);
                    //  未发送确认码
                    updateConfirmStep(0);
                    //  未完成兑换
                    updateExchangeStep(0);
                } else if (status == 2) {
                    //  发兑换码失败
                    updateCodeStep(3);
                    //  未发送地址
                    updateAddressStep(0);
                    //  未发送确认码
                    updateConfirmStep(0);
                    //  未完成兑换
                    updateExchangeStep(0);
                }
            } else if (phases == 1) {
                //	等待发送地址
                if (status == 0) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  地址已发送
                    updateAddressStep(1);
                    //  未发送确认码
                    updateConfirmStep(0);
                    //  未完成兑换
                    updateExchangeStep(0);
                } else if (status == 2) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发送地址失败
                    updateAddressStep(3);
                    //  未发送确认码
                    updateConfirmStep(0);
                    //  未完成兑换
                    updateExchangeStep(0);
                }
            } else if (phases == 2) {
                //	等待发送确认码
                if (status == 0) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发送地址成功
                    updateAddressStep(2);
                    //  确认码已发送
                    updateConfirmStep(1);
                    //  未完成兑换
                    updateExchangeStep(0);
                } else if (status == 2) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发送地址成功
                    updateAddressStep(2);
                    //  发送确认码失败
                    updateConfirmStep(3);
                    //  未完成兑换
                    updateExchangeStep(0);
                } else if (status == 1) {
                    //  发兑换码成功
                    updateCodeStep(2);
                    //  发送地址成功
                    updateAddressStep(2);
                    //  发确认码成功
                    updateConfirmStep(2);
                    //  兑换成功
                    updateExchangeStep(2);
                }
            }
        }
    }


    /**
     * Draws row 1. States 0 and 1 share the "waiting for response" description and differ in mark
     * drawable, mark color and title color. State 2 uses a white mark over the success drawable.
     * State 3 picks its description from the order's status message.
     */
    private void updateCodeStep(int state) {
        if (state == 0) {
            status1Mark.setBackgroundResource(R.drawable.nor);
            status1Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status1Title.setText("发送 兑换码");
            status1Title.setTextColor(Color.parseColor("#999999"));
            status1Desc.setText("等待中国移动服务器的响应");
        } else if (state == 1) {
            status1Mark.setBackgroundResource(R.drawable.loading);
            status1Mark.setTextColor(Color.parseColor("#f59f20"));
            status1Title.setText("兑换码 已发送");
            status1Title.setTextColor(Color.parseColor("#313131"));
            status1Desc.setText("等待中国移动服务器的响应");
        } else if (state == 2) {
            status1Mark.setBackgroundResource(R.drawable.succ);
            status1Mark.setTextColor(Color.parseColor("#ffffff"));
            status1Title.setText("兑换码 发送成功");
            status1Title.setTextColor(Color.parseColor("#313131"));
            status1Desc.setText("中国移动服务器响应成功");
        } else if (state == 3) {
            status1Mark.setBackgroundResource(R.drawable.error);
            status1Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status1Title.setText("兑换码 发送失败");
            status1Title.setTextColor(Color.parseColor("#999999"));
            // Each message is matched exactly, with the literal on the left, so a null status
            // message safely reaches the final else. Any unmatched message, including null, falls
            // back to the timeout text.
            if ("兑换超时，兑换失败".equals(order.getStatusMsg())) {
                status1Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            } else if ("系统繁忙,兑换失败".equals(order.getStatusMsg())) {
                status1Desc.setText("中国移动服务器繁忙，\n详情请拨打移动客服10086");
            } else if ("积分不足,兑换失败".equals(order.getStatusMsg())) {
                status1Desc.setText("积分不足,兑换失败");
            } else {
                status1Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            }
        }
    }

    /**
     * Draws the address row (row 2) with the same four states and failure-message matching as
     * updateCodeStep. It is only called for non-virtual orders.
     */
    private void updateAddressStep(int state) {
        if (state == 0) {
            status2Mark.setBackgroundResource(R.drawable.nor);
            status2Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status2Title.setText("发送 收货人信息");
            status2Title.setTextColor(Color.parseColor("#999999"));
            status2Desc.setText("等待中国移动服务器的响应");
        } else if (state == 1) {
            status2Mark.setBackgroundResource(R.drawable.loading);
            status2Mark.setTextColor(Color.parseColor("#f59f20"));
            status2Title.setText("收货人信息 已发送");
            status2Title.setTextColor(Color.parseColor("#313131"));
            status2Desc.setText("等待中国移动服务器的响应");
        } else if (state == 2) {
            status2Mark.setBackgroundResource(R.drawable.succ);
            status2Mark.setTextColor(Color.parseColor("#ffffff"));
            status2Title.setText("收货人信息 发送成功");
            status2Title.setTextColor(Color.parseColor("#313131"));
            status2Desc.setText("中国移动服务器响应成功");
        } else if (state == 3) {
            status2Mark.setBackgroundResource(R.drawable.error);
            status2Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status2Title.setText("收货人信息 发送失败");
            status2Title.setTextColor(Color.parseColor("#999999"));
            if ("兑换超时，兑换失败".equals(order.getStatusMsg())) {
                status2Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            } else if ("系统繁忙,兑换失败".equals(order.getStatusMsg())) {
                status2Desc.setText("中国移动服务器繁忙，\n详情请拨打移动客服10086");
            } else if ("积分不足,兑换失败".equals(order.getStatusMsg())) {
                status2Desc.setText("积分不足,兑换失败");
            } else {
                status2Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            }
        }
    }

    /**
     * Draws the confirm row (row 3) with the same four states and failure-message matching as
     * updateCodeStep.
     */
    private void updateConfirmStep(int state) {
        if (state == 0) {
            status3Mark.setBackgroundResource(R.drawable.nor);
            status3Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status3Title.setText("发送 确认码");
            status3Title.setTextColor(Color.parseColor("#999999"));
            status3Desc.setText("等待中国移动服务器的响应");
        } else if (state == 1) {
            status3Mark.setBackgroundResource(R.drawable.loading);
            status3Mark.setTextColor(Color.parseColor("#f59f20"));
            status3Title.setText("确认码 已发送");
            status3Title.setTextColor(Color.parseColor("#313131"));
            status3Desc.setText("等待中国移动服务器的响应");
        } else if (state == 2) {
            status3Mark.setBackgroundResource(R.drawable.succ);
            status3Mark.setTextColor(Color.parseColor("#ffffff"));
            status3Title.setText("确认码 发送成功");
            status3Title.setTextColor(Color.parseColor("#313131"));
            status3Desc.setText("中国移动服务器响应成功");
        } else if (state == 3) {
            status3Mark.setBackgroundResource(R.drawable.error);
            status3Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status3Title.setText("确认码 发送失败");
            status3Title.setTextColor(Color.parseColor("#999999"));
            if ("兑换超时，兑换失败".equals(order.getStatusMsg())) {
                status3Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            } else if ("系统繁忙,兑换失败".equals(order.getStatusMsg())) {
                status3Desc.setText("中国移动服务器繁忙，\n详情请拨打移动客服10086");
            } else if ("积分不足,兑换失败".equals(order.getStatusMsg())) {
                status3Desc.setText("积分不足,兑换失败");
            } else {
                status3Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            }
        }
    }

    /**
     * The exchange row's description is hidden in states 0 and 1 and shown in states 2 and 3.
     * State 2 sets no description text, so it shows whatever the view already holds. Only state 3
     * writes a message, chosen the same way as in the other rows.
     */
    private void updateExchangeStep(int state) {
        if (state == 0) {
            status4Mark.setBackgroundResource(R.drawable.nor);
            status4Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status4Title.setText("兑换成功");
            status4Title.setTextColor(Color.parseColor("#999999"));
            status4Desc.setVisibility(View.GONE);
        } else if (state == 1) {    //    兑换中
            status4Mark.setBackgroundResource(R.drawable.loading);
            status4Mark.setTextColor(Color.parseColor("#f59f20"));
            status4Title.setText("兑换成功");
            status4Title.setTextColor(Color.parseColor("#313131"));
            status4Desc.setVisibility(View.GONE);
        } else if (state == 2) {    //    兑换成功
            status4Mark.setBackgroundResource(R.drawable.succ);
            status4Mark.setTextColor(Color.parseColor("#ffffff"));
            status4Title.setText("兑换成功，等着收货吧");
            status4Title.setTextColor(Color.parseColor("#313131"));
            status4Desc.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            status4Mark.setBackgroundResource(R.drawable.error);
            status4Mark.setTextColor(Color.parseColor("#b9bcdd"));
            status4Title.setText("兑换失败");
            // The description must be made visible here, because a previous draw in state 0 or 1
            // may have hidden it.
            status4Desc.setVisibility(View.VISIBLE);
            status4Title.setTextColor(Color.parseColor("#999999"));
            if ("兑换超时，兑换失败".equals(order.getStatusMsg())) {
                status4Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            } else if ("系统繁忙,兑换失败".equals(order.getStatusMsg())) {
                status4Desc.setText("中国移动服务器繁忙，\n详情请拨打移动客服10086");
            } else if ("积分不足,兑换失败".equals(order.getStatusMsg())) {
                status4Desc.setText("积分不足,兑换失败");
            } else {
                status4Desc.setText("中国移动服务器响应超时\n详情请拨打移动客服10086");
            }
        }
    }


    /**
     * orderPosition must be the order's index in ExchangeManager.getOrders(), because initData
     * reads it back from that list.
     */
    public static void start(Context from, int orderPosition) {
        Intent intent = new Intent(from, OrderDetailActivity.class);
        intent.putExtra("order_position", orderPosition);
        from.startActivity(intent);
    }

    /**
     * type and positions are ignored, and the whole screen is redrawn. The phase and status are
     * reread from the order object captured in initData.
     */
    @Override
    public void onOrderChanged(int type, int... positions) {
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removal the shared manager would keep a reference to this activity and keep
        // calling refreshStatus after it is destroyed.
        orderManager.removeListener(this);
    }
}
