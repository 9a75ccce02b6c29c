/*
 * Order confirmation screen for the SKUs passed in the product_order_confirm extra, listed by
 * ConfirmAdapter with their summed points. The adapter's address row opens either the new-address
 * form or the address picker, and onActivityResult writes the chosen index back into the adapter.
 * Confirm requires an address for physical products, then turns every SKU into a ProductOrder,
 * reports it to analytics, stores it with ExchangeManager, clears selected cart items when
 * approach is 1, and moves to OrderActivity with the total.
 */
package com.mirivik.cmpoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.ConfirmAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.engine.ExchangeManager;
import com.mirivik.cmpoints.entity.Consignee;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductOrder;
import com.mirivik.cmpoints.entity.ProductSkuEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class OrderConfirmActivity extends BaseActivity {
    private ImageView backImage;

    private TextView titleView;

    private TextView editButton;

    private RecyclerView orderRecycler;

    private TextView pointsView;

    private Button confirmButton;

    private List<ProductSkuEntity> skus;

    private ConfirmAdapter adapter;

    /**
     * When 1, submitting also deletes the selected items from CartManager; defaults to 0.
     */
    private int approach;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        skus = intent.getParcelableArrayListExtra("product_order_confirm");
        approach = intent.getIntExtra("COMFIRM_APPROACH", 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backImage = (ImageView) findViewById(R.id.actionbar_iv_home);
        titleView = (TextView) findViewById(R.id.actionbar_tv_title);
        editButton = (TextView) findViewById(R.id.action_bar_edit);
        orderRecycler = (RecyclerView) findViewById(R.id.confirm_rv_order);
        pointsView = (TextView) findViewById(R.id.confirm_tv_points);
        confirmButton = (Button) findViewById(R.id.confirm_btn_ok);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        backImage.setVisibility(View.GONE);
        titleView.setText("确认订单");
        editButton.setVisibility(View.GONE);
        adapter = new ConfirmAdapter(skus, new ConfirmAdapter.ConfirmClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved addresses, opens the new-address form as request 2; otherwise
                // opens the picker with the current selection as request 1.
                if (ConsigneeManager.getInstance().getConsignees().size() == 0) {
                    Intent intent = new Intent(OrderConfirmActivity.this, NewAddressActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(OrderConfirmActivity.this, AddressSelectActivity.class);
                    intent.putExtra("address_request", adapter.getSelectedConsigneeIndex());
                    startActivityForResult(intent, 1);
                }
            }
        });
        orderRecycler.setAdapter(adapter);
        orderRecycler.setLayoutManager(new LinearLayoutManager(this));
        pointsView.setText(calculateTotalPoints() + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 needs a returned intent, and a missing position extra selects index 0; request
        // 2 ignores the result code and checks the list itself, because NewAddressActivity
        // finishes without setting a result.
        if (requestCode == 1 && data != null) {
            int position = data.getIntExtra("KEY_ADDRESS_SELECT_POSITION", 0);
            adapter.setSelectedConsigneeIndex(position);
        } else if (requestCode == 2) {
            if (ConsigneeManager.getInstance().getConsignees().size() != 0) {
                // Selects the first saved address after the form closes; if nothing was saved the
                // list is still empty and the selection is left unchanged.
                adapter.setSelectedConsigneeIndex(0);
            }
        }

    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps; it is enabled again on the validation
                // failure below and at the end of submitOrders.
                confirmButton.setEnabled(false);
                // -1 means no address is selected; only physical products need one, so other types
                // submit without it.
                if(adapter.getSelectedConsigneeIndex()==-1&&adapter.getType()==ProductDetailEntity.PHYSICAL_PRODUCT){
                    Toast.makeText(OrderConfirmActivity.this,"亲，请选择收货地址哦",Toast.LENGTH_SHORT).show();
                    confirmButton.setEnabled(true);
                }else{
                    submitOrders();
                }
            }
        });
    }

    private void submitOrders() {
        // Same sum as calculateTotalPoints, built while the orders are created; for example SKUs
        // of 100 and 250 points give 350.
        int totalPoints=0;
        for(int i=0;i<skus.size();i++){
            ProductSkuEntity entity=skus.get(i);
            ProductOrder order=new ProductOrder();
            if(adapter.getType()==ProductDetailEntity.PHYSICAL_PRODUCT){
                // Every order in this submission shares the one selected address.
                Consignee consignee=ConsigneeManager.getInstance().getConsignees().get(adapter.getSelectedConsigneeIndex());
                order.setName(consignee.getName());
                order.setNumber(consignee.getNumber());
                order.setAddress(consignee.getDetailAddress());
            }
            order.setProductID(entity.productID);
            // Each new order starts in status 3 with a waiting message and the current time.
            order.setStatus(3);
            order.setTitle(entity.title);
            order.setStatusMsg("等待中");
            order.setTime(System.currentTimeMillis());
            order.setType(entity.type);
            // Only the first picture is kept, so pics must hold at least one entry.
            order.setPic(entity.pics.get(0));
            order.setSpecification(entity.propertyBean.specification);
            order.setStyle(entity.propertyBean.style);
            order.setPoints(entity.propertyBean.points);
            order.setExchangeCode(entity.propertyBean.exchangeCode);
            // Reported once per SKU, before the order is stored.
            reportExchangeEvent(order);
            ExchangeManager.getInstance().addOrder(order);
            totalPoints+=entity.propertyBean.points;
        }

        if(approach == 1){
            CartManager.getInstance().deleteSelected();
        }
        // Starts the success screen and finishes, so back from it skips this confirmation.
        OrderActivity.start(this,totalPoints);
        finish();
        confirmButton.setEnabled(true);
    }

    private void reportExchangeEvent(ProductOrder order){
        HashMap<String,String> map=new HashMap<>();
        map.put("产品ID",order.getProductID());
        map.put("产品名称",order.getTitle());
        map.put("产品积分",order.getPoints()+"");
        // Sends an analytics event named _exchange carrying product id, title and points as string
        // values.
        MobclickAgent.onEvent(this, "_exchange",map);
    }

    public int calculateTotalPoints(){
        int totalPoints = 0;
        // A missing extra leaves skus null, which gives 0 points here.
        if(skus!=null){
            for (int i=0;i<skus.size();i++){
                totalPoints +=skus.get(i).propertyBean.points;
            }
        }
        return totalPoints;
    }
}
