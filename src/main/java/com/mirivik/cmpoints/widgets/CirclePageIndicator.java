/*
 * Draws one dot per adapter page of the attached ViewPager, reading the count and current item on
 * every draw, so invalidate is all that keeping it current needs. setViewPager must come first,
 * since until then onDraw draws nothing. It redraws on onPageSelected only, so the filled dot
 * jumps when a page is selected and does not slide while the user drags. Both paints use
 * colorPrimary; the current dot is filled and the rest are outlined with a 1 dp stroke.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.DensityUtil;

/**
 * One dot a page of a ViewPager, centred in a row, the current one filled: it follows the
 * pager's page changes, and notifyDataSetChanged after the adapter changes.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels for 3 dp.
     */
    private final float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dp2px(context, 3);
        int color = context.getResources().getColor(R.color.colorPrimary);
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching from the previous pager stops its page changes from redrawing this view.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // The pager must not be null.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Centres are four radii apart, so between two dots of two radii across there is a gap of
        // two radii.
        float gap = radius * 4;
        // Example: width 300, radius 9 and 5 pages give a gap of 36 and a span of 144, so the
        // first centre is at 78 and the last at 222, centred.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The stroke is centred on the circle's edge, so outlined dots reach half a stroke
            // further out than filled ones.
            canvas.drawCircle(x + gap * i, y, radius, i == viewPager.getCurrentItem() ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
