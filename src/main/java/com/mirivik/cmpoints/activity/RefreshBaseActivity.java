/*
 * Base for screens that refresh through a SwipeRefreshLayout with id swipe. After onCreate, a
 * layout that is found sends its pull gesture to refreshData, which each subclass implements.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;

public abstract class RefreshBaseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSwipeRefresh();
    }

    protected void initSwipeRefresh() {
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe);
        // The layout is optional; with no swipe view, no listener or colours are set and onDestroy
        // skips it.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(getColorSchemeRes());
        }
    }

    public abstract void refreshData();

    @Override
    public void onRefresh() {
        refreshData();
    }

    protected int[] getColorSchemeRes() {
        return new int[]{android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener drops the layout's reference to this activity.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
        }
    }
}
