/*
 * Builds an order confirmation list from the given SKUs. When the order is of the physical-product
 * type, a consignee address row comes before the product rows. The type is taken from the first
 * SKU and decides the layout for the whole list, and row positions are mapped to SKU indexes
 * around the optional address row. The selected consignee index starts at ConsigneeManager's
 * default index and is changed from outside through setSelectedConsigneeIndex, which rebinds the
 * list. Taps on the address chooser go to the ConfirmClickListener given at construction.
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
import com.mirivik.cmpoints.util.DensityUtil;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.Consignee;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductSkuEntity;

import java.util.List;

public class ConfirmAdapter extends RecyclerView.Adapter {

    private List<ProductSkuEntity> skuList;
    /**
     * Fixed at construction from the first SKU. getItemViewType, onBindViewHolder and getItemCount
     * all branch on it.
     */
    private final int type;
    private ConfirmClickListener clickListener;

    /**
     * Index into ConsigneeManager's list. A value of -1 shows the empty-address text instead of
     * the consignee details.
     */
    private int selectedConsigneeIndex;

    public int getType() {
        return type;
    }

    public ConfirmAdapter(List<ProductSkuEntity> skus, ConfirmClickListener clickListener) {
        skuList = skus;
        this.clickListener = clickListener;
        selectedConsigneeIndex = ConsigneeManager.getInstance().getDefaultIndex();
        // The list needs at least one SKU, since get(0) throws on an empty list.
        type = skus.get(0).type;
    }

    public static class ConfirmAddressViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;
        public TextView address;
        public LinearLayout chooseLayout;
        public TextView emptyText;
        public LinearLayout infoLayout;

        public ConfirmAddressViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.confirm_tv_consignee);
            number = (TextView) itemView.findViewById(R.id.confirm_tv_number);
            address = (TextView) itemView.findViewById(R.id.confirm_tv_address);
            chooseLayout = (LinearLayout) itemView.findViewById(R.id.confirm_ll_chooseaddress);
            emptyText = (TextView) itemView.findViewById(R.id.confirm_tv_empty);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.confirm_ll_info);
        }
    }

    public static class ConfirmProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView picture;
        public TextView title;
        public TextView property;
        public TextView points;

        public ConfirmProductViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.confirm_iv_pic);
            title = (TextView) itemView.findViewById(R.id.confirm_tv_title);
            property = (TextView) itemView.findViewById(R.id.confirm_tv_property);
            points = (TextView) itemView.findViewById(R.id.confirm_tv_points);
        }
    }

    /**
     * Only position 0 of a physical-product list gets view type 0, the address row. Every other
     * row, and all rows of other types, get product view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // type 1 shows the consignee address row on top of the product rows
        if(position == 0 && type == ProductDetailEntity.PHYSICAL_PRODUCT){
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType produces only those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_address_select, parent, false);
            viewHolder = new ConfirmAddressViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm, parent, false);
            viewHolder = new ConfirmProductViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // Copies the inflated params and sets a 20 dp bottom margin converted to pixels, which
            // separates the address row from the products below. This call also sets the left, top
            // and right margins to zero.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(holder.itemView.getLayoutParams());
            lp.setMargins(0, 0, 0, DensityUtil.dp2px(holder.itemView.getContext(), 20.0f));
            holder.itemView.setLayoutParams(lp);

            ConfirmAddressViewHolder vh = (ConfirmAddressViewHolder) holder;
            if (selectedConsigneeIndex != -1) {
                vh.emptyText.setVisibility(View.GONE);
                vh.infoLayout.setVisibility(View.VISIBLE);
                // The index is used directly on the manager's list, so it must be within that
                // list's current size when this row binds.
                Consignee consignee = ConsigneeManager.getInstance().getConsignees().get(selectedConsigneeIndex);
                vh.name.setText(consignee.getName());
                vh.number.setText(consignee.getNumber());
                vh.address.setText(consignee.getDetailAddress());
            } else {
                vh.emptyText.setVisibility(View.VISIBLE);
                vh.infoLayout.setVisibility(View.GONE);
            }
            vh.chooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        } else if (getItemViewType(position) == 1) {
            ConfirmProductViewHolder vh = (ConfirmProductViewHolder) holder;
            if (type == ProductDetailEntity.PHYSICAL_PRODUCT) {
                // Shifts past the address row. With 3 physical SKUs there are 4 rows and row 2
                // shows SKU 1; for other types, row 2 shows SKU 2.
                position = position - 1;
            }
            System.out.println(position);
            // Each SKU needs at least one picture, and only the first is shown.
            ImageLoader.loadImage(vh.itemView.getContext(), skuList.get(position).pics.get(0), vh.picture);
            vh.title.setText(skuList.get(position).title);
            ProductDetailEntity.PropertyBean propertyBean = skuList.get(position).propertyBean;
            vh.property.setText(propertyBean.specification + " " + propertyBean.style);
            vh.points.setText(propertyBean.points + "");
        }
    }

    public int getSelectedConsigneeIndex() {
        return selectedConsigneeIndex;
    }

    /**
     * Setting the index rebinds every row, not only the address row.
     */
    public void setSelectedConsigneeIndex(int selectedConsigneeIndex) {
        this.selectedConsigneeIndex = selectedConsigneeIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (type == ProductDetailEntity.PHYSICAL_PRODUCT) {
            // Adds one row for the address. For example, 3 SKUs give 4 rows for physical products
            // and 3 otherwise; a null list gives 0.
            count = skuList != null ? skuList.size() + 1 : 0;
        } else {
            count = skuList != null ? skuList.size() : 0;
        }
        return count;
    }

    public interface ConfirmClickListener {
        void onClick(View view);
    }

}
