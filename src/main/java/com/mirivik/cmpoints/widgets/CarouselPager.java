/*
 * A Runnable on a main-looper Handler reschedules itself after each turn, so one startPlay keeps
 * paging until stopPlay removes it.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns its pages by itself between startPlay and stopPlay: every PLAY_INTERVAL ms
 * it shows the next page, and after the last page the first one again.
 */
public class CarouselPager extends ViewPager {
    private static final long PLAY_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            // With 0 or 1 page nothing turns, but the loop keeps running, so pages added later
            // start turning without another startPlay. Example: with 4 pages, page 3 goes to (3 +
            // 1) % 4 = 0.
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    public CarouselPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPlay() {
        // Removing first keeps a single chain, so calling startPlay twice does not turn pages
        // twice as often.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, PLAY_INTERVAL);
    }

    public void stopPlay() {
        handler.removeCallbacks(nextPage);
    }
}
