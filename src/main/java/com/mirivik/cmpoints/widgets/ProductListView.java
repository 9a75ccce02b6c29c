/*
 * A vertical block inflated from view_productlist, with its title read once from the listTitle XML
 * attribute in the constructor. Below the title, a horizontal RecyclerView shows a
 * SMSHomeProductListAdapter made together with the view, so setDatas can be called at any time
 * after construction. The "more" view only gets behaviour through setMoreOnClickListener; until
 * then a click on it does nothing.
 */
package com.mirivik.cmpoints.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.SMSHomeProductListAdapter;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

import java.util.List;

/**
 * A titled row of products with a "more" link: the title comes from app:listTitle, the products
 * from setDatas, shown side by side in a horizontal list.
 */
public class ProductListView extends LinearLayout {
    private final TextView moreView;
    /**
     * One adapter for the view's whole life; setDatas only hands it new items and never replaces
     * it.
     */
    private final SMSHomeProductListAdapter adapter = new SMSHomeProductListAdapter();

    public ProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as the root attaches the layout's children directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_productlist, this);
        // The TypedArray has to be recycled once it has been read. If listTitle is missing,
        // getString returns null and the title shows empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProductListView);
        ((TextView) findViewById(R.id.productlist_view_tv_title)).setText(a.getString(R.styleable.ProductListView_listTitle));
        a.recycle();
        // Kept in a field because the click listener is set after construction.
        moreView = (TextView) findViewById(R.id.productlist_view_tv_more);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.productlist_view_rv);
        // Horizontal and not reversed, so the first item is at the left.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setMoreOnClickListener(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }

    public void setDatas(List<ProductListItemEntity> items) {
        adapter.setItems(items);
    }
}
