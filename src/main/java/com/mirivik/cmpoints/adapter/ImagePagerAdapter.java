/*
 * Pages full-size images from a static resource-ID array, one page per entry, with page views kept
 * and reused by CachePagerAdapter; the array has no entries, so getCount returns 0 and no page is
 * made.
 */
package com.mirivik.cmpoints.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirivik.cmpoints.widgets.CachePagerAdapter;

public class ImagePagerAdapter extends CachePagerAdapter {

    private static int[] imageResIds = new int[]{
    };

    @Override
    public int getCount() {
        return imageResIds == null ? 0 : imageResIds.length;
    }

    @Override
    protected View onCreateView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    protected void updateViewData(View view, int position) {
        // Reset the transform and opacity so a reused view shows at normal position, size and
        // alpha before its image is set.
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);

        ImageView imageView = (ImageView) view;
        imageView.clearAnimation();
        imageView.setImageResource(imageResIds[position]);
    }
}
