/*
 * Shows the user statement held in its layout, with the bar titled and both the edit text and the
 * home icon hidden.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;

/**
 * 用户声明
 */
public class DeclareActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_declare;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        // The icon is hidden, though the base still attaches its listener to it.
        findViewById(R.id.actionbar_iv_home).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("用户声明");
    }
}
