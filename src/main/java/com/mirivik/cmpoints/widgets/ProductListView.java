package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mirivik.cmpoints.entity.ProductListItemEntity;

import java.util.List;

/**
 * A titled row of products with a "more" link (to be written).
 */
public class ProductListView extends LinearLayout {
    public ProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoreOnClickListener(OnClickListener listener) {
    }

    public void setDatas(List<ProductListItemEntity> items) {
    }
}
