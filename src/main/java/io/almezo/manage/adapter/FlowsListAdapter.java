/*
 * Adapts a list of Flows records to a RecyclerView with one row layout, handing each new
 * FlowsViewHolder the current click listener and binding the record at each position to it.
 * Because the listener is passed in when a holder is created, setItemClickListener only affects
 * holders created afterwards.
 */
package io.almezo.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.manage.viewholder.FlowsViewHolder;
import io.almezo.models.Flows;

import java.util.ArrayList;

public class FlowsListAdapter extends RecyclerView.Adapter<FlowsViewHolder> {

    private Context mContext;
    private ArrayList<Flows> mList;
    private ItemClickListener mItemClickListener;

    public FlowsListAdapter(Context context, ArrayList<Flows> flowses) {
        mContext = context;
        mList = flowses;
    }

    @Override
    public FlowsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_flows, parent, false);
        return new FlowsViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(FlowsViewHolder holder, int position) {
        Flows flows = mList.get(position);
        holder.bind(flows);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Call this before the list is attached, because holders already created keep the earlier
     * listener, which may be null.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }
}
