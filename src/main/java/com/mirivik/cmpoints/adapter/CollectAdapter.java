/*
 * Shows the CollectManager's favourite products with picture, title and points, switching between
 * browsing and selecting through setMode. The adapter registers with the manager when built and
 * rebinds all rows on each manager callback until release removes it and drops the checked
 * listener. In selecting mode, box toggles update each entry's select flag. They notify an
 * optional CollectCheckedListener only when that flag changes.
 */
package com.mirivik.cmpoints.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.engine.CollectManager;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductCollect;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

/**
 * Favourites list with two modes: mode 0 hides the check boxes and a row tap opens the details
 * screen; any other mode shows check boxes that write each item's select flag, and a row tap does
 * nothing.
 */
public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectViewHolder> implements CollectManager.CollectListener {

    private final CollectManager collectManager = CollectManager.getInstance();
    private CollectCheckedListener checkedListener;
    /**
     * Package-private and read on every bind. Change it through setMode so the rows are rebound to
     * match.
     */
    int mode = 0;

    static class CollectViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView picture;
        public TextView title;
        public TextView points;

        public CollectViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.collect_cb_select);
            picture = (ImageView) itemView.findViewById(R.id.collect_iv_pic);
            title = (TextView) itemView.findViewById(R.id.collect_tv_title);
            points = (TextView) itemView.findViewById(R.id.collect_tv_points);
        }
    }

    public CollectAdapter() {
        collectManager.addListener(this);
    }

    @Override
    public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect, parent, false);
        CollectViewHolder viewHolder = new CollectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CollectViewHolder holder, final int position) {
        // Row data comes from the manager's live list by index, so position must be below the size
        // getItemCount reported.
        final ProductCollect collect = collectManager.getCollects().get(position);
        if (mode == 0) {
            // Hiding the box leaves its previous listener and checked state in place. Both are
            // reset when a switch to a non-zero mode rebinds the row.
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductListItemEntity productListItemEntity = new ProductListItemEntity();
                    productListItemEntity.productID = collect.getProductID();
                    productListItemEntity.type = collect.getType();
                    DetailsActivity.start(v.getContext(), productListItemEntity);
                }
            });
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Needed because a holder bound in mode 0 would otherwise keep its details-opening
            // click listener when reused here.
            holder.itemView.setOnClickListener(null);
            // The listener goes on before setChecked so a recycled holder's old listener cannot
            // fire for this row. The equality check below turns the binding-time setChecked into a
            // no-op.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: an unselected item whose box the user checks has differing flags,
                    // so setSelect(true) runs and the listener receives (position, true). A
                    // binding-time setChecked(false) on that same unselected item changes nothing.
                    if (collect.isSelect() != isChecked) {
                        collect.setSelect(isChecked);
                        if (checkedListener != null) {
                            checkedListener.onItemCheckedChanged(position, isChecked);
                        }
                    }
                }
            });
            holder.checkBox.setChecked(collect.isSelect());
        }
        ImageLoader.loadImage(holder.itemView.getContext(), collect.getPic(), holder.picture);
        holder.title.setText(collect.getTitle());
        // Appending "" yields a String, so setText does not treat the value as a resource id.
        holder.points.setText(collect.getPoints() + "");
    }

    @Override
    public int getItemCount() {
        return collectManager.getCollects() == null ? 0 : collectManager.getCollects().size();
    }

    @Override
    public void notifyDataSetChanged(int type, int... positions) {
        notifyDataSetChanged();
    }

    public void setOnItemCheckedChangeListener(CollectCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    /**
     * Any call, even with the current mode, rebinds every row so check boxes and click listeners
     * match the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Call when the list is discarded. Afterwards, manager changes no longer reach this adapter
     * and no check events are reported.
     */
    public void release() {
        collectManager.removeListener(this);
        checkedListener = null;
    }

    public interface CollectCheckedListener {

        void onItemCheckedChanged(int position, boolean isChecked);
    }
}
