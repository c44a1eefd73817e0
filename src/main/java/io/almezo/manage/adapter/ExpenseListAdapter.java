/*
 * Adapts a list of orders to a RecyclerView with a single row layout, inflating
 * item_manage_expense for each new row and binding the order at that row's position to its
 * ExpenseViewHolder. The order list is the caller's own, kept by reference, so notifying the
 * adapter after changing it is up to the caller.
 */
package io.almezo.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.manage.viewholder.ExpenseViewHolder;
import io.almezo.models.Order;

import java.util.ArrayList;

public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseViewHolder>  {

    private Context mContext;
    private ArrayList<Order> mList;
    private ItemClickListener mListener;

    public ExpenseListAdapter(Context context, ArrayList<Order> orders) {
        mContext = context;
        mList = orders;
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_expense, parent, false);
        return new ExpenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        // Position indexes straight into the caller's list, so it must lie within getItemCount.
        Order order = mList.get(position);
        holder.bind(order);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
