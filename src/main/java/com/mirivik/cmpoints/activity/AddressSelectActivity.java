/*
 * Shows the consignees for choosing. initData reads the current choice from the intent before
 * initView builds the adapter with it. A row tap returns that row's position to the caller and
 * closes the screen.
 */
package com.mirivik.cmpoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.AddressSelectAdapter;
import com.mirivik.cmpoints.base.BaseActivity;

/**
 * Chooses the consignee for order confirm: "address_request" marks the current choice, a tap
 * returns its position as "KEY_ADDRESS_SELECT_POSITION".
 */
public class AddressSelectActivity extends BaseActivity {

    private AddressSelectAdapter adapter;

    private int selectedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_select;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 when the caller sends no current choice.
        selectedPosition = getIntent().getIntExtra("address_request", -1);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("选择收货地址");
        // The home icon is hidden, so the screen can only close through a choice or back.
        findViewById(R.id.actionbar_iv_home).setVisibility(View.GONE);
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        RecyclerView addressRecycler = (RecyclerView) findViewById(R.id.address_sel_rv_list);
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressSelectAdapter(selectedPosition);
        addressRecycler.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemClickListener(new AddressSelectAdapter.SelectItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent data = new Intent();
                data.putExtra("KEY_ADDRESS_SELECT_POSITION", position);
                // RESULT_OK carries the tapped position; leaving with back gives the default
                // cancelled result instead.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter free what it holds once the screen is destroyed.
        adapter.release();
    }
}
