/*
 * Keeps a four-value state that slide sets at once to OPENING or CLOSING and that the end action
 * sets to OPEN or CLOSED. The menu is re-measured to 80% of the width and stays INVISIBLE whenever
 * the layout is closed, so it is only visible while open or in motion. Only the content's
 * translationX moves; the menu itself never moves.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content with a left menu that slides in. First child: the menu, MENU_WIDTH of this layout's
 * width, hidden under the content while closed; second: the content, which slides right by the
 * menu's width to show it. isState(STATE_OPEN, STATE_OPENING) tells whether the menu is open or
 * on its way.
 */
public class SlideLayout extends FrameLayout {
    public static final int STATE_OPEN = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_CLOSED = 3;

    /**
     * The share of this layout's width given to the menu and used as the content's slide distance;
     * example: 1080 px gives 864 px.
     */
    private static final float MENU_WIDTH = 0.8f;
    private static final long SLIDE_DURATION = 250;

    /**
     * Starts closed, which matches the menu being hidden in onFinishInflate.
     */
    private int state = STATE_CLOSED;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // FrameLayout draws child 0 under the content, and hiding it also keeps it out of touch
        // handling until the first opening.
        getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After FrameLayout's own pass, the menu is measured again at exactly 80% of the width and
        // the full height, whatever its layout params say.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * MENU_WIDTH), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void openLeftMenu(boolean animate) {
        slide(true, animate);
    }

    public void closeLeftMenu(boolean animate) {
        slide(false, animate);
    }

    public boolean isState(int first, int second) {
        return state == first || state == second;
    }

    private void slide(final boolean open, boolean animate) {
        final View menu = getChildAt(0);
        View content = getChildAt(1);
        float target = open ? getWidth() * MENU_WIDTH : 0;
        // Cancelling stops a slide still in progress, and its end action does not run, so it
        // cannot overwrite the state set next; the new slide starts from the current translation.
        content.animate().cancel();
        state = open ? STATE_OPENING : STATE_CLOSING;
        if (open) {
            // The menu is shown before the slide so it is uncovered as the content moves, and it
            // is hidden only when a close has finished.
            menu.setVisibility(VISIBLE);
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                state = open ? STATE_OPEN : STATE_CLOSED;
                if (!open) {
                    menu.setVisibility(INVISIBLE);
                }
            }
        };
        if (animate) {
            content.animate().translationX(target).setDuration(SLIDE_DURATION).withEndAction(end).start();
        } else {
            content.setTranslationX(target);
            // Without animation the end action runs at once, so the state goes straight to
            // STATE_OPEN or STATE_CLOSED.
            end.run();
        }
    }
}
