package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns its pages by itself between startPlay and stopPlay (to be written).
 */
public class CarouselPager extends ViewPager {
    public CarouselPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlay() {
    }

    public void stopPlay() {
    }
}
