/*
 * Binds the CartManager's cart entries to rows showing a selection check box, a picture, the
 * title, specification and style, and points. Each check box change writes the entry's select
 * flag. Only when that flag actually changes does it report the row index and new state to an
 * optional CartCheckedListener. The adapter registers with the manager on construction and rebinds
 * every row on each manager callback. A row tap opens the product details screen.
 */
package com.mirivik.cmpoints.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.engine.CartManager;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductCart;
import com.mirivik.cmpoints.entity.ProductListItemEntity;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.CartViewHolder> implements CartManager.CartListener {

    private final CartManager cartManager = CartManager.getInstance();
    /**
     * Optional receiver of selection changes. While it is null, changes are stored on the entry
     * but not reported.
     */
    private CartCheckedListener checkedListener;

    static class CartViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView picture;
        public TextView title;
        public TextView property;
        public TextView points;
        private final LinearLayout itemLayout;

        public CartViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cart_rb_check);
            picture = (ImageView) itemView.findViewById(R.id.cart_iv_pic);
            title = (TextView) itemView.findViewById(R.id.cart_tv_title);
            property = (TextView) itemView.findViewById(R.id.cart_tv_property);
            points = (TextView) itemView.findViewById(R.id.cart_tv_points);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.cart_ll_item);
        }
    }

    public CartListAdapter() {
        cartManager.addListener(this);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        CartViewHolder viewHolder = new CartViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        final ProductCart cart = cartManager.getCarts().get(position);
        // Attached before setChecked, so a recycled holder's old listener cannot fire against the
        // previous row's entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When binding calls setChecked with the entry's own flag, isChecked equals
                // isSelect, so nothing is written or reported. Example: an entry with select true
                // lands on a recycled unchecked box; setChecked(true) fires with true, the values
                // match, and the change is skipped.
                if (cart.isSelect() != isChecked) {
                    cart.setSelect(isChecked);
                    if (checkedListener != null) {
                        checkedListener.onItemCheckedChanged(position, isChecked);
                    }
                }
            }
        });
        holder.checkBox.setChecked(cart.isSelect());
        ImageLoader.loadImage(holder.itemView.getContext(), cart.getPic(), holder.picture);
        holder.title.setText(cart.getTitle());
        holder.property.setText(cart.getSpecification() + " " + cart.getStyle());
        // Appending "" passes a String, so the CharSequence setText is used; a bare int would be
        // looked up as a string resource id.
        holder.points.setText(cart.getPoints() + "");
        //item点击进入详情
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen gets a fresh entity that holds only the product ID and type
                // copied from the cart entry.
                ProductListItemEntity productListItemEntity = new ProductListItemEntity();
                productListItemEntity.productID = cart.getProductID();
                productListItemEntity.type = cart.getType();
                DetailsActivity.start(v.getContext(), productListItemEntity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when the manager returns a null list.
        return cartManager.getCarts() == null ? 0 : cartManager.getCarts().size();
    }

    @Override
    public void notifyDataSetChanged(int type, int... positions) {
        notifyDataSetChanged();
    }

    public void setOnItemCheckedChangeListener(CartCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public interface CartCheckedListener {

        void onItemCheckedChanged(int position, boolean isChecked);
    }
}
