/*
 * Touch state is shared between onInterceptTouchEvent and onTouchEvent: the first records downY
 * and decides whether to take a downward drag away from the list, and the second moves the content
 * and starts the refresh. The refreshing flag blocks new pulls from the release until
 * refreshFinish's delayed reset runs. The header must stay child 0, because the list is reached as
 * child 1.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.DensityUtil;

/**
 * Pull the content down past the threshold to refresh. Its one child from the layout is the list;
 * a header with the pull's text sits above it, out of sight. A pull that starts while the list is
 * at its top moves both down by half the finger's way; let go past the header's height and the
 * listener's onRefresh runs with the header showing, until refreshFinish(0 success, else failure)
 * shows the result and puts the content back.
 */
public class PullToRefreshLayout extends LinearLayout {
    /**
     * How long the result text stays visible before the content moves back.
     */
    private static final long RESULT_SHOW_DELAYMILLIS = 500;

    private OnRefreshListener listener;
    private final TextView header;
    /**
     * 60 dp in pixels, used both as the header's height and as the distance needed to trigger a
     * refresh.
     */
    private final int threshold;
    private final int touchSlop;
    private float downY;
    /**
     * The current pull in pixels; 0 means the content is in its normal place.
     */
    private int offset;
    private boolean refreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = DensityUtil.dp2px(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(getResources().getColor(R.color.color_text_secondary));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        // A negative top margin equal to the header's height places it just above the visible
        // area.
        params.topMargin = -threshold;
        // Index 0 puts the header before the inflated child, which becomes child 1.
        addView(header, 0, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
        // The text changes at once, while the content stays at the threshold for another
        // RESULT_SHOW_DELAYMILLIS.
        header.setText(result == 0 ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                moveTo(0);
            }
        }, RESULT_SHOW_DELAYMILLIS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Only a downward move past the touch slop is taken, and only when the list cannot
            // scroll further up; after that, events go to onTouchEvent, which keeps the downY
            // recorded here.
            return !refreshing && ev.getY() - downY > touchSlop && !getChildAt(1).canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's way, never below 0. Example: at density 2 the threshold is 120
                // px, so the finger has to travel 240 px.
                moveTo((int) Math.max(0, (event.getY() - downY) / 2));
                header.setText(offset >= threshold ? "释放立即刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel past the threshold starts a refresh just as a release does.
                if (offset >= threshold) {
                    refreshing = true;
                    // Settling at the threshold keeps the whole header visible while the listener
                    // works.
                    moveTo(threshold);
                    header.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(int offset) {
        this.offset = offset;
        // A negative scrollY moves the content down by offset, bringing the header into view from
        // above.
        scrollTo(0, -offset);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
