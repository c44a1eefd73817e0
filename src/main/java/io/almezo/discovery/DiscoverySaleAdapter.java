/*
 * Adapts a list of Product objects to RecyclerView rows inflated from item_discovery_sale, and
 * each row is bound and clicked through a DiscoverySaleViewHolder. The listener is handed to each
 * holder when it is created, so setItemClickListener must be called before the list first lays
 * out; holders made earlier keep the listener they were given.
 */
package io.almezo.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;

import java.util.ArrayList;

public class DiscoverySaleAdapter extends RecyclerView.Adapter<DiscoverySaleViewHolder> {

    public static final String TAG = "DiscoverySaleAdapter";

    private ArrayList<Product> mData;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public DiscoverySaleAdapter(Context context, ArrayList<Product> data) {
        this.mContext = context;
        // The list is stored by reference, so callers change it and then notify this adapter.
        this.mData = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public DiscoverySaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discovery_sale, parent, false);
        DiscoverySaleViewHolder viewHolder = new DiscoverySaleViewHolder(itemView, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DiscoverySaleViewHolder holder, int position) {
        Product product = mData.get(position);
        holder.bind(mContext, product);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
