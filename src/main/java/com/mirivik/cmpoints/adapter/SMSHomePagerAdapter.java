/*
 * Backs an image pager with a list of TurnimgBean items and reuses page views through
 * CachePagerAdapter. setTurnImages replaces the list and refreshes the pager. updateViewData
 * resets the reused view, attaches a click handler and loads the image with
 * ImageLoader.loadImageSimple, keeping the view's default scale type.
 */
package com.mirivik.cmpoints.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.util.BrowserUtils;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.TurnimgBean;
import com.mirivik.cmpoints.widgets.CachePagerAdapter;

import java.util.List;

public class SMSHomePagerAdapter extends CachePagerAdapter {

    private List<TurnimgBean> turnImages;

    public void setTurnImages(List<TurnimgBean> turnImages) {
        this.turnImages = turnImages;
        notifyDataSetChanged();
    }

    @Override
    protected View onCreateView(ViewGroup container, int position) {
        // Each new page view is a plain ImageView with a solid background color behind its image.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setBackgroundColor(container.getContext().getResources()
                .getColor(R.color.color_product_bg));
        return imageView;
    }

    @Override
    protected void updateViewData(View view, int position) {
        // Reset so a reused view shows at normal position, scale and opacity.
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);

        final TurnimgBean turnImage = turnImages.get(position);

        ImageView imageView = (ImageView) view;
        imageView.clearAnimation();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(turnImage.getData())) {
                    // Type "0" reads data as "productID|type", so "88|1" opens product 88 with
                    // type 1. A missing or non-numeric part after "|" leaves type 0, because the
                    // exception is swallowed. Other types open data in the browser, and empty data
                    // makes a tap do nothing.
                    if (turnImage.getType().equals("0")) {
                        String[] temp = turnImage.getData().split("\\|");
                        String productID = temp[0];
                        int type = 0;
                        try {
                            if (!TextUtils.isEmpty(temp[1]))
                                type = Integer.parseInt(temp[1]);
                        } catch (Exception e) {
                        }
                        ProductListItemEntity entity = new ProductListItemEntity();
                        entity.productID = productID;
                        entity.type = type;
                        DetailsActivity.start(v.getContext(), entity);
                    } else {
                        BrowserUtils.openUrl(v.getContext(), turnImage.getData());
                    }
                }
            }
        });
        ImageLoader.loadImageSimple(view.getContext(), turnImage.getImgurl(), imageView);
    }

    @Override
    public int getCount() {
        return turnImages == null ? 0 : turnImages.size();
    }
}
