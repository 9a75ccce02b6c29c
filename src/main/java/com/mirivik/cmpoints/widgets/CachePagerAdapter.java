/*
 * Keeps pages that the ViewPager removes and reuses them for later positions, so only as many
 * views are created as the pager holds at once. Because getItemPosition answers POSITION_NONE,
 * notifyDataSetChanged takes every page down and binds it again through the cache.
 */
package com.mirivik.cmpoints.widgets;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter that keeps the pages it takes down and binds them again: subclasses make a page in
 * onCreateView and fill it in updateViewData.
 */
public abstract class CachePagerAdapter extends PagerAdapter {
    /**
     * Any cached view can come back for any position, so updateViewData must set every part of the
     * page, not just the parts that differ.
     */
    private final LinkedList<View> cache = new LinkedList<>();

    protected abstract View onCreateView(ViewGroup container, int position);

    protected abstract void updateViewData(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // onCreateView runs only when nothing is cached: with the default offscreen limit of 1 the
        // pager holds about three pages, so later scrolling only rebinds the views it removed.
        View view = cache.isEmpty() ? onCreateView(container, position) : cache.removeFirst();
        updateViewData(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        cache.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are bound again on every change, so none is kept as it was.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
