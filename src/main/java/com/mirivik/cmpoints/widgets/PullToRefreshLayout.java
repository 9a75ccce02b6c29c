package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull the content down past the threshold to refresh (to be written).
 */
public class PullToRefreshLayout extends LinearLayout {
    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
