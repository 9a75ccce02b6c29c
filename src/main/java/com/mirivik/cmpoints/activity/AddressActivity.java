/*
 * Lists the stored consignees through AddressAdapter and opens NewAddressActivity to add one; the
 * adapter is taken off ConsigneeManager when the screen ends.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.AddressAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.ConsigneeManager;

/**
 * 收货地址: the stored consignees (default, edit and delete in each row) and the add button.
 */
public class AddressActivity extends BaseActivity {

    private AddressAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("收货地址");
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        RecyclerView addressRecycler = (RecyclerView) findViewById(R.id.address_rv_list);
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter();
        addressRecycler.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.address_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen is started without asking for a result, so nothing comes back to
                // this screen from it.
                openActivity(NewAddressActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter from the shared manager so the singleton keeps no reference to
        // this finished screen's list.
        ConsigneeManager.getInstance().removeListener(adapter);
    }
}
