/*
 * Adapts a list of PartySummery records to RecyclerView rows showing each party's name and
 * balance, coloured by sign. onCreateViewHolder inflates a row and caches its two text views in
 * ViewHolder. onBindViewHolder fills those views for a position, then has the holder attach a
 * click handler that hands that row's record to the OnItemClickListener given at construction.
 * updateList swaps in a new list and redraws every row.
 */
package com.FenbeTor.user.EasyAccounts;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CustomerAdapter extends  RecyclerView.Adapter<CustomerAdapter.ViewHolder>{


    /**
     * The adapter keeps the caller's list reference, and updateList replaces it wholesale.
     */
    private List<PartySummery> mCustomers;
    private final OnItemClickListener mListener;

    public CustomerAdapter(List<PartySummery> customers, OnItemClickListener listener) {
        mCustomers = customers;
        mListener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_list_for_accounts_view, parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set the data for each item
        PartySummery customer = mCustomers.get(position);
        TextView Name = holder.nameTextView;
        Name.setText(customer.getPartyName());
        TextView Balance = holder.balanceTextView;
        String bal = String.valueOf(customer.getPartyBalance());
        // Make Red if balance less than Zero and Green if Zero or more
        if (customer.getPartyBalance() >= 0) {
            Balance.setTextColor(Color.parseColor("#008000"));
            Name.setTextColor(Color.parseColor("#008000"));
            Balance.setText(bal + "/-");
        } else{
            Balance.setTextColor(Color.parseColor("#ff0000"));
            Name.setTextColor(Color.parseColor("#ff0000"));
            Balance.setText(String.valueOf(customer.getPartyBalance() * -1) + "/-");
        }
        // Binding sets a fresh click listener each time the row view is reused, replacing the one
        // from its previous item. A click therefore always reports the item currently shown.
        holder.bind(mCustomers.get(position), mListener);
    }

    @Override
    public int getItemCount() {
        return mCustomers.size();
    }

    public void updateList(List<PartySummery> customers) {
        mCustomers = customers;
        // notifyDataSetChanged rebinds all rows, since the new list may differ from the old one in
        // size and order.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(PartySummery party);
    }




    public class ViewHolder extends RecyclerView.ViewHolder {
        // Declare views
        public TextView nameTextView;
        public TextView balanceTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Get views from item view
            nameTextView = itemView.findViewById(R.id.tvRVName);
            balanceTextView = itemView.findViewById(R.id.tvRVBalance);
        }
        public void bind(PartySummery item, OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });


        }
    }
}
