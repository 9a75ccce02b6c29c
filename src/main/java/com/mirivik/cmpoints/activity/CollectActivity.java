/*
 * Shows the favourites held by CollectManager and follows it as a listener. The mode field picks
 * browse or edit, and setMode keeps the bar text, the bottom bar and the adapter in step. Check
 * events go to the manager, and the manager's changes come back through notifyDataSetChanged,
 * which redraws the select-all box and the empty view.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.CollectAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.engine.CollectManager;

/**
 * 我的收藏: browse mode (0) opens details on a tap; edit mode (1), switched by the bar's edit
 * text, shows the check boxes and the bottom bar with select all and delete.
 */
public class CollectActivity extends BaseActivity implements CollectManager.CollectListener, CollectAdapter.CollectCheckedListener {

    private TextView editButton;

    private RecyclerView collectRecycler;

    private View emptyView;

    private View bottomLayout;

    private CheckBox allCheck;

    private CollectAdapter adapter;

    private CollectManager collectManager;

    /**
     * Stays 0 until the edit text is tapped; setMode is not run at start, so the layout decides
     * how the bar text and bottom bar first look.
     */
    private int mode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        collectManager = CollectManager.getInstance();
        collectManager.addListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("我的收藏");
        editButton = (TextView) findViewById(R.id.action_bar_edit);
        emptyView = findViewById(R.id.collect_empty);
        bottomLayout = findViewById(R.id.collect_ll_bottom);
        allCheck = (CheckBox) findViewById(R.id.collect_cb_all);
        collectRecycler = (RecyclerView) findViewById(R.id.collect_rv_list);
        collectRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectAdapter();
        adapter.setOnItemCheckedChangeListener(this);
        collectRecycler.setAdapter(adapter);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        // Draws the first state of the select-all box and the empty view once the views exist.
        notifyDataSetChanged(CollectManager.SET);
    }

    @Override
    protected void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; no other value is ever set.
                setMode(mode == 0 ? 1 : 0);
            }
        });
        allCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allCheck.isChecked()) {
                    collectManager.selectAll();
                } else {
                    collectManager.deselectAll();
                }
            }
        });
        findViewById(R.id.collect_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button sits in the bottom bar, so it can only be reached in edit
                // mode.
                collectManager.deleteSelected();
            }
        });
        findViewById(R.id.cart_btn_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSHomeActivity.start(CollectActivity.this, true);
            }
        });
    }

    /**
     * Every change of mode goes through here so the bar text, the bottom bar and the adapter never
     * disagree: 0 shows 编辑 and hides the bar, 1 shows 完成 and shows it.
     */
    private void setMode(int mode) {
        this.mode = mode;
        editButton.setText(mode == 0 ? "编辑" : "完成");
        bottomLayout.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        adapter.setMode(mode);
    }

    @Override
    public void onItemCheckedChanged(int position, boolean isChecked) {
        collectManager.setSelected(position, isChecked);
        // Only the select-all box is redrawn here, from the manager's new state.
        allCheck.setChecked(collectManager.isAllSelected());
    }

    /**
     * Follows every change of the favourites: the select-all box and the empty view.
     */
    @Override
    public void notifyDataSetChanged(int type, int... positions) {
        // Calling setChecked from code does not fire the OnClickListener above, so this cannot
        // loop into selectAll.
        allCheck.setChecked(collectManager.isAllSelected());
        // Visibility follows the number of favourites; the selection has no effect on it.
        if (collectManager.getCollects().size() > 0) {
            collectRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            collectRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the screen from the singleton; the adapter is released rather than unregistered.
        collectManager.removeListener(this);
        adapter.release();
    }
}
