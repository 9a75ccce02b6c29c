/*
 * Pages through a list of image URLs. Each page is a plain ImageView that first shows a loading
 * drawable and then has the page's URL loaded into it. setImageUrls replaces the list and
 * refreshes the pager, and a null list gives zero pages. Creating views and filling them are split
 * between the onCreateView and updateViewData overrides of CachePagerAdapter.
 */
package com.mirivik.cmpoints.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.widgets.CachePagerAdapter;

import java.util.List;

public class DetailPagerAdapter extends CachePagerAdapter {

    private List<String> imageUrls;

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }


    @Override
    protected View onCreateView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.pict_loading);
        return imageView;
    }

    @Override
    protected void updateViewData(View view, int position) {
        // Restores full opacity, zero shift and normal scale, and stops any running animation, so
        // a view that was transformed earlier shows plainly before the new image loads.
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        ImageView imageView = (ImageView) view;
        imageView.clearAnimation();
        ImageLoader.loadImage(view.getContext(), imageUrls.get(position), imageView);
    }
}
