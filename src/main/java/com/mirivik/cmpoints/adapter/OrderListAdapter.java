/*
 * Lists the orders held by the shared ExchangeManager singleton. Each row has buttons to view
 * order details, delete or retry the order, and a row click opens the ordered product. The adapter
 * keeps no list of its own: getItemCount and each bind read orderManager.getOrders(). It registers
 * itself as a listener in the constructor, so each order change reported by the manager triggers a
 * full refresh through onOrderChanged. The manager keeps this adapter as a listener until
 * unregisterListener is called.
 */
package com.mirivik.cmpoints.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.DetailsActivity;
import com.mirivik.cmpoints.activity.OrderDetailActivity;
import com.mirivik.cmpoints.util.TimeUtils;
import com.mirivik.cmpoints.engine.ExchangeManager;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.entity.ProductOrder;

public class OrderListAdapter extends RecyclerView.Adapter implements ExchangeManager.ExchangeListener {

    /**
     * This shared singleton's order list is the adapter's only data source.
     */
    private ExchangeManager orderManager = ExchangeManager.getInstance();

    public OrderListAdapter() {
        // Registering at construction lets changes made through the manager, such as removals and
        // retries, reach onOrderChanged.
        orderManager.addListener(this);
    }

    /**
     * Detaches the adapter from the manager; until this runs, the manager holds a reference to it.
     */
    public void unregisterListener() {
        orderManager.removeListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout, so viewType is not used.
     */
    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        return new OrderViewHolder(view);
    }

    /**
     * Fills one order row and attaches listeners that capture this position. Those positions stay
     * correct only until the list changes, and onOrderChanged handles that by rebinding every row.
     */
    public void bindOrderViewHolder(OrderViewHolder holder, final int position) {
        // position indexes the manager's list directly.
        final ProductOrder order = orderManager.getOrders().get(position);
        ImageLoader.loadImage(holder.itemView.getContext(), order.getPic(), holder.picView);
        holder.orderNumberView.setText(order.getOrderNumber());
        holder.timeView.setText(TimeUtils.format(order.getTime()) + "");
        holder.titleView.setText(order.getTitle());
        holder.pointsView.setText(order.getPoints() + "");
        holder.statusView.setText(order.getStatusMsg());
        // For status 3 the detail button has no click listener, so tapping it does nothing.
        // Setting null also clears any listener left from an earlier bind of this recycled holder.
        if (order.getStatus() == 3) {
            holder.detailButton.setOnClickListener(null);
        } else {
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailActivity.start(v.getContext(), position);
                }
            });
        }
        // Builds a minimal product entity from the order's product ID and type so DetailsActivity
        // can open the ordered product.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListItemEntity entity = new ProductListItemEntity();
                entity.productID = order.getProductID();
                entity.type = order.getType();
                DetailsActivity.start(v.getContext(), entity);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("确认要删除此订单？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The order is removed from the manager by position only after the user confirms;
                // cancelling just closes the dialog.
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        orderManager.removeOrderAt(position);
                    }
                });
                builder.show();
            }
        });
        // Only status 2 shows the retry button. Other statuses hide it explicitly, because a
        // recycled holder may still have it visible from an earlier bind.
        if (order.getStatus() == 2) {
            holder.againButton.setVisibility(View.VISIBLE);
            holder.againButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderManager.retryOrder(position);
                }
            });
        } else {
            holder.againButton.setVisibility(View.GONE);
        }
        // Specification and style are joined with one space into a single line of text.
        holder.propertyView.setText(order.getSpecification() + " " + order.getStyle());
    }

    @Override
    public int getItemCount() {
        // A null list from the manager counts as zero orders.
        return orderManager.getOrders() == null ? 0 : orderManager.getOrders().size();
    }


    @Override
    public void onOrderChanged(int type, int... positions) {
        // Ignores type and positions and rebinds every row, which also refreshes the positions
        // the click listeners hold.
        notifyDataSetChanged();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView orderNumberView;
        public TextView timeView;
        public ImageView picView;
        public TextView titleView;
        public TextView pointsView;
        private Button detailButton;
        private Button deleteButton;
        private Button againButton;
        public TextView statusView;
        public TextView propertyView;
        private final LinearLayout itemLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNumberView = (TextView) itemView.findViewById(R.id.orderlist_tv_number);
            timeView = (TextView) itemView.findViewById(R.id.orderlist_tv_time);
            picView = (ImageView) itemView.findViewById(R.id.order_iv_pic);
            titleView = (TextView) itemView.findViewById(R.id.orderlist_tv_title);
            pointsView = (TextView) itemView.findViewById(R.id.order_tv_points);
            detailButton = (Button) itemView.findViewById(R.id.orderlist_btn_detail);
            deleteButton = (Button) itemView.findViewById(R.id.orderlist_btn_delete);
            againButton = (Button) itemView.findViewById(R.id.orderlist_btn_again);
            statusView = (TextView) itemView.findViewById(R.id.order_tv_status);
            propertyView = (TextView) itemView.findViewById(R.id.orderlist_tv_property);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.order_ll_itemview);
        }
    }
}
