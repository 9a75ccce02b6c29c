/*
 * Shows a list of product cards from the list given to setItems, and each card opens
 * DetailsActivity for its product on tap. The RecyclerView callbacks forward to the public methods
 * createItemViewHolder and bindItemViewHolder. Binding sets each card's margins by position: every
 * card gets a 10 dp left margin, and only the last card also gets a 10 dp right margin.
 */
package com.mirivik.cmpoints.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.util.DensityUtil;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

import java.util.List;

public class SMSHomeProductListAdapter extends RecyclerView.Adapter {

    /**
     * Package-private and null until setItems runs; a null list counts as zero items.
     */
    List<ProductListItemEntity> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SMSHomeProductListViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(List<ProductListItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public SMSHomeProductListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smshome_product, parent, false);
        return new SMSHomeProductListViewHolder(view);
    }

    /**
     * setMargins sets all four sides on every bind, so a recycled holder that was last drawn as
     * the final card loses its right margin when it is bound elsewhere. dp2px converts the 10 dp
     * to pixels for the screen.
     */
    public void bindItemViewHolder(SMSHomeProductListViewHolder holder, int position) {
        // With 5 items, position 4 gets 10 dp on both left and right, while positions 0 to 3 get
        // only the left 10 dp.
        if (position == getItemCount() - 1) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(holder.itemView.getLayoutParams());
            params.setMargins(DensityUtil.dp2px(holder.itemView.getContext(), 10f), 0, DensityUtil.dp2px(holder.itemView.getContext(), 10f), 0);
            holder.itemView.setLayoutParams(params);
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(holder.itemView.getLayoutParams());
            params.setMargins(DensityUtil.dp2px(holder.itemView.getContext(), 10f), 0, 0, 0);
            holder.itemView.setLayoutParams(params);

        }
        // items is non-null here, because with a null list getItemCount returns 0 and nothing is
        // bound.
        final ProductListItemEntity item = items.get(position);
        ImageLoader.loadImage(holder.itemView.getContext(), item.imgurl, holder.imageView);
        holder.titleView.setText(item.title);
        holder.pointsView.setText(item.points);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailsActivity.start(v.getContext(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class SMSHomeProductListViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView pointsView;
        public LinearLayout itemLayout;

        public SMSHomeProductListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.smshome_product_iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.smshome_product_tv_title);
            pointsView = (TextView) itemView.findViewById(R.id.smshome_product_tv_points);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.smshome_product_ll_item);
        }
    }

}
