/*
 * Shows every consignee address kept by the shared ConsigneeManager as a list row with name,
 * number, address, a default check box, and edit and delete actions. The adapter registers with
 * the manager when it is built and answers each change callback by rebinding all rows, so the list
 * follows the manager's current list. Check box changes and confirmed deletes go straight to the
 * manager, which then fires that callback. Edit and row taps open NewAddressActivity with the
 * row's index.
 */
package com.mirivik.cmpoints.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.NewAddressActivity;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.entity.Consignee;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements ConsigneeManager.ConsigneeListener {

    /**
     * Shared instance. Row count, row data and every write from the row controls all go through
     * it.
     */
    private final ConsigneeManager consigneeManager = ConsigneeManager.getInstance();

    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;
        public TextView detailAddress;
        public CheckBox defaultCheckBox;
        public TextView defaultLabel;
        public TextView editView;
        public TextView deleteView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.address_tv_consignee_name);
            number = (TextView) itemView.findViewById(R.id.address_tv_consignee_number);
            detailAddress = (TextView) itemView.findViewById(R.id.address_tv_consignee_address);
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.address_cb_default);
            defaultLabel = (TextView) itemView.findViewById(R.id.address_tv_default);
            editView = (TextView) itemView.findViewById(R.id.address_tv_edit);
            deleteView = (TextView) itemView.findViewById(R.id.address_tv_delete);
        }
    }

    public AddressAdapter(){
        consigneeManager.addListener(this);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        AddressViewHolder viewHolder = new AddressViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, final int position) {
        // Reads the row straight from the manager's live list, so position must be below its
        // current size, which is the same size getItemCount reports.
        final Consignee consignee = consigneeManager.getConsignees().get(position);
        holder.name.setText(consignee.getName());
        holder.number.setText(consignee.getNumber());
        holder.detailAddress.setText(consignee.getDetailAddress());
        // The listener is replaced before setChecked runs. A recycled holder still carries the
        // previous row's listener, and if setChecked flipped the box with that listener attached,
        // setDefault would be applied to the previous consignee. With the new one in place, a flip
        // during binding calls setDefault with this consignee and its own current flag.
        holder.defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.log(consignee.isDefault() + "   " + isChecked + "  " + position);
                consigneeManager.setDefault(consignee, isChecked);
            }
        });
        holder.defaultCheckBox.setChecked(consignee.isDefault());
        DebugLog.log(consignee.isDefault() + " " + position);
        // The label reads as the default-address marker when this consignee is the default, and as
        // a set-as-default prompt otherwise.
        if(consignee.isDefault()){
            holder.defaultLabel.setText("默认地址");
        } else {
            holder.defaultLabel.setText("设为默认");
        }
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound row index rather than the consignee itself. The captured index
                // is refreshed whenever onChanged rebinds every row.
                Intent intent = new Intent(v.getContext(), NewAddressActivity.class);
                intent.putExtra("KEY_ADDRESS_EDIT_POSITION", position);
                v.getContext().startActivity(intent);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the positive button is tapped. The removal is left to
                // the manager, whose change callback then refreshes this list.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("确认要删除该地址吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        consigneeManager.removeConsignee(consignee);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
        // A tap anywhere on the row does the same as the edit action.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), NewAddressActivity.class);
                intent.putExtra("KEY_ADDRESS_EDIT_POSITION", position);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from the manager counts as empty and gives zero rows.
        return consigneeManager.getConsignees() == null ? 0 : consigneeManager.getConsignees().size();
    }

    @Override
    public void onChanged(int type, int... positions) {
        notifyDataSetChanged();
    }
}
