/*
 * Shows the common-questions screen. The shared action bar is retitled, with its home and edit
 * controls hidden. A vertical RecyclerView lists what HelpAdapter supplies.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.HelpAdapter;
import com.mirivik.cmpoints.base.BaseActivity;

/**
 * 常见问题界面
 *
 */
public class HelpActivity extends BaseActivity {
    private RecyclerView recyclerView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.actionbar_iv_home).setVisibility(View.GONE);
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.actionbar_tv_title)).setText("常见问题");
        recyclerView = (RecyclerView)findViewById(R.id.help_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // HelpAdapter is built with no arguments, so the question list comes from the adapter
        // itself, not from this activity.
        recyclerView.setAdapter(new HelpAdapter());
    }
}
