/*
 * Shows the exchange order list, switching between the RecyclerView and an empty placeholder
 * whenever ExchangeManager reports a change. The refresh label asks the manager to refresh, and
 * both the home icon and the go-to-cart button open SMSHomeActivity. The activity registers with
 * the manager in initData and, in onDestroy, unregisters both itself and the adapter.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.OrderListAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.ExchangeManager;

public class OrderListActivity extends BaseActivity implements ExchangeManager.ExchangeListener {

    public TextView refreshText;

    public ImageView homeIcon;

    public RecyclerView orderRecyclerView;

    public Button gotoCartButton;

    private View emptyView;

    private OrderListAdapter orderAdapter;

    private ExchangeManager orderManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orderlist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        orderManager = ExchangeManager.getInstance();
        orderManager.addListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshText = (TextView) findViewById(R.id.actionbar_tv_refresh);
        homeIcon = (ImageView) findViewById(R.id.actionbar_iv_home);
        gotoCartButton = (Button) findViewById(R.id.cart_btn_goto);
        orderRecyclerView = (RecyclerView) findViewById(R.id.order_rv_orderlist);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new OrderListAdapter();
        orderRecyclerView.setAdapter(orderAdapter);

        emptyView = findViewById(R.id.order_empty);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Reuses the change callback to set the first visibility from current data. The type 0 and
        // the empty positions do not matter, because the callback ignores them.
        onOrderChanged(0);
    }

    @Override
    protected void setListeners() {
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a refresh; the screen updates later, when the manager calls
                // onOrderChanged.
                orderManager.refresh();
            }
        });

        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSHomeActivity.start(OrderListActivity.this, true);
            }
        });

        gotoCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSHomeActivity.start(OrderListActivity.this, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orderManager.removeListener(this);
        // The adapter is created in initView, so this guard covers the case where the activity is
        // destroyed before that ran.
        if (orderAdapter != null) {
            orderAdapter.unregisterListener();
        }
    }

    @Override
    public void onOrderChanged(int type, int... positions) {
        // A null list and an empty list both show the empty view. Only visibility changes here;
        // the adapter is not notified from this method.
        if (orderManager.getOrders() != null && orderManager.getOrders().size() > 0) {
            emptyView.setVisibility(View.GONE);
            orderRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            orderRecyclerView.setVisibility(View.GONE);
        }
    }
}
