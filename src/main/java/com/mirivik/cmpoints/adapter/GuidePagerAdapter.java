/*
 * Serves a fixed list of ready-made ImageViews as ViewPager pages, adding a page's own view to the
 * container when it is shown and removing it when it is destroyed. Because instantiateItem returns
 * that same view, isViewFromObject matches by identity.
 */
package com.mirivik.cmpoints.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    List<ImageView> pages;
    Context context;

    public GuidePagerAdapter(Context context, List<ImageView> pages) {

        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The same instance is reused each time, so destroyItem must have removed it before it is
        // added again. Android refuses to add a view that still has a parent.
        ImageView child = pages.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
