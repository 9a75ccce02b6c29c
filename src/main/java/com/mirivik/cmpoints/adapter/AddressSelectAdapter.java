/*
 * Lists the ConsigneeManager's addresses so one can be picked. It marks the row whose index was
 * given at construction with a select icon and shows a label on the default address. Row taps go
 * to an optional SelectItemClickListener with the row index, while the edit icon opens
 * NewAddressActivity for that index. The adapter registers with the manager in its constructor and
 * rebinds all rows on every change callback until release unregisters it.
 */
package com.mirivik.cmpoints.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.NewAddressActivity;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.entity.Consignee;

public class AddressSelectAdapter extends RecyclerView.Adapter<AddressSelectAdapter.AddressViewHolder> implements ConsigneeManager.ConsigneeListener {

    private final ConsigneeManager consigneeManager = ConsigneeManager.getInstance();

    /**
     * Optional. While it is null, taps on a row's container do nothing.
     */
    private SelectItemClickListener itemClickListener;

    /**
     * Index into the manager's list, fixed at construction. Nothing in this class changes it
     * afterwards.
     */
    private int selectedPosition;

    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectIcon;
        public TextView name;
        public TextView number;
        public TextView defaultLabel;
        public TextView address;
        public ImageView editIcon;
        public LinearLayout container;

        public AddressViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.address_sel_iv_select);
            name = (TextView) itemView.findViewById(R.id.address_sel_tv_consignee_name);
            number = (TextView) itemView.findViewById(R.id.address_sel_tv_consignee_number);
            defaultLabel = (TextView) itemView.findViewById(R.id.address_sel_tv_default);
            address = (TextView) itemView.findViewById(R.id.address_sel_tv_consignee_address);
            editIcon = (ImageView) itemView.findViewById(R.id.address_sel_iv_edit);
            container = (LinearLayout) itemView.findViewById(R.id.address_sel_ll);
        }
    }

    /**
     * selectedPosition is compared with raw row indexes, so a value outside 0 to count-1, such as
     * -1, marks no row.
     */
    public AddressSelectAdapter(int selectedPosition) {
        consigneeManager.addListener(this);
        this.selectedPosition = selectedPosition;
    }

    /**
     * Undoes the constructor's registration. After this call, manager changes no longer refresh
     * this adapter.
     */
    public void release() {
        consigneeManager.removeListener(this);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_sel, parent, false);
        AddressViewHolder viewHolder = new AddressViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, final int position) {
        final Consignee consignee = consigneeManager.getConsignees().get(position);
        // Both branches set visibility because holders are reused. Without the GONE branch, a
        // recycled row could keep the icon from the row it showed before.
        if(selectedPosition == position){
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.name.setText(consignee.getName());
        holder.number.setText(consignee.getNumber());
        if(consignee.isDefault()){
            holder.defaultLabel.setVisibility(View.VISIBLE);
        } else {
            holder.defaultLabel.setVisibility(View.GONE);
        }
        holder.address.setText(consignee.getDetailAddress());
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), NewAddressActivity.class);
                intent.putExtra("KEY_ADDRESS_EDIT_POSITION", position);
                v.getContext().startActivity(intent);
            }
        });
        // Only the container area reports the tap. The callback gets the index captured at bind
        // time, which the full rebind on each change keeps current.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when the manager has no list.
        return consigneeManager.getConsignees() == null ? 0 : consigneeManager.getConsignees().size();
    }

    @Override
    public void onChanged(int type, int... positions) {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(SelectItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface SelectItemClickListener {
        void onClick(View v, int position);
    }
}
