/*
 * Shows the cart held by CartManager and follows it as a listener. The adapter's check events go
 * to the manager, and every change comes back through notifyDataSetChanged, which redraws the
 * total, the select-all box and the empty view. Exchange turns the selected items into SKUs for
 * OrderConfirmActivity. The screen registers in initData and unregisters itself and its adapter in
 * onDestroy.
 */
package com.mirivik.cmpoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.CartListAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.entity.ProductCart;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车: the stored items with check boxes, select all, the total of the selected points, delete
 * and exchange of the selected items. An empty cart shows the empty view instead.
 */
public class CartActivity extends BaseActivity implements CartManager.CartListener, CartListAdapter.CartCheckedListener {

    private RecyclerView cartRecycler;

    /**
     * Holds the list and the bottom bar; it is swapped with emptyView.
     */
    private View contentLayout;

    private View emptyView;

    private CheckBox allCheck;

    private TextView totalView;

    private CartListAdapter adapter;

    private CartManager cartManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This is a shared instance; the screen only reads it and hands it the user's actions.
        cartManager = CartManager.getInstance();
        cartManager.addListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("购物车");
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        contentLayout = findViewById(R.id.cart_ll_content);
        emptyView = findViewById(R.id.cart_empty);
        allCheck = (CheckBox) findViewById(R.id.cart_cb_all);
        totalView = (TextView) findViewById(R.id.cart_tv_total);
        cartRecycler = (RecyclerView) findViewById(R.id.cart_rv_list);
        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CartListAdapter();
        adapter.setOnItemCheckedChangeListener(this);
        cartRecycler.setAdapter(adapter);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // loadData runs after initView, so the views exist; a full-set call with no positions
        // draws the first state.
        notifyDataSetChanged(CartManager.OP_TYPE_SET);
    }

    @Override
    protected void bindListeners() {
        allCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state the user chose.
                if (allCheck.isChecked()) {
                    cartManager.selectAll();
                } else {
                    cartManager.deselectAll();
                }
            }
        });
        findViewById(R.id.cart_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens in the manager; the screen redraws only when the manager calls
                // notifyDataSetChanged.
                cartManager.deleteSelected();
            }
        });
        findViewById(R.id.cart_btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm screen reads the type of the first item, so it needs at least one.
                if (cartManager.getSelectedCount() == 0) {
                    Toast.makeText(CartActivity.this, "亲，请先选择商品哦", Toast.LENGTH_SHORT).show();
                } else {
                    gotoOrderConfirm();
                }
            }
        });
        findViewById(R.id.cart_btn_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same call as the base's home icon, used here to go back to shopping.
                SMSHomeActivity.start(CartActivity.this, true);
            }
        });
    }

    /**
     * One SKU per selected item; approach 1 makes the confirm screen delete them after submitting.
     */
    private void gotoOrderConfirm() {
        ArrayList<ProductSkuEntity> list = new ArrayList<>();
        List<ProductCart> carts = cartManager.getSelectedCarts();
        for (int i = 0; i < carts.size(); i++) {
            ProductCart cart = carts.get(i);
            ProductSkuEntity sku = new ProductSkuEntity();
            sku.productID = cart.getProductID();
            sku.title = cart.getTitle();
            sku.type = cart.getType();
            // The cart stores one picture, so the SKU's picture list has exactly one entry.
            sku.pics = new ArrayList<>();
            sku.pics.add(cart.getPic());
            // The price and choice fields live in the property bean, as on a product detail; only
            // these four are filled.
            sku.propertyBean = new ProductDetailEntity.PropertyBean();
            sku.propertyBean.specification = cart.getSpecification();
            sku.propertyBean.style = cart.getStyle();
            sku.propertyBean.points = cart.getPoints();
            sku.propertyBean.exchangeCode = cart.getExchangeCode();
            list.add(sku);
        }
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        intent.putExtra("product_order_confirm", list);
        intent.putExtra("COMFIRM_APPROACH", 1);
        startActivity(intent);
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        // The manager is updated first so the redraw reads the new selection; only the one changed
        // position is passed.
        cartManager.setSelected(position, isChecked);
        notifyDataSetChanged(CartManager.OP_TYPE_SET, position);
    }

    /**
     * Follows every change of the cart: the total, the select-all box and the empty view.
     */
    @Override
    public void notifyDataSetChanged(int optype, int... positions) {
        // E.g. if the selected points come to 300, the line reads 合计：300积分.
        totalView.setText("合计：" + cartManager.getSelectedPoints() + "积分");
        // setChecked from code does not fire the box's OnClickListener, so this redraw cannot loop
        // back into selectAll or deselectAll.
        allCheck.setChecked(cartManager.isAllSelected());
        // The empty view depends on the whole cart, not on the selection: unselected items still
        // keep the list visible.
        if (cartManager.getCarts().size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the screen and its adapter are removed so the singleton holds no reference to the
        // finished screen.
        cartManager.removeListener(this);
        cartManager.removeListener(adapter);
    }
}
