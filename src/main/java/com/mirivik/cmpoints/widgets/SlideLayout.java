package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Content with a left menu that slides in (to be written). First child: the menu; second: the
 * content.
 */
public class SlideLayout extends FrameLayout {
    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openLeftMenu(boolean animate) {
    }

    public void closeLeftMenu(boolean animate) {
    }

    public boolean isState(int first, int second) {
        return false;
    }
}
